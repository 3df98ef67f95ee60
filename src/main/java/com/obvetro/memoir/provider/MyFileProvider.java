/*
 * Subclasses the AndroidX FileProvider without adding anything, so all of its behavior is
 * inherited.
 */
package com.obvetro.memoir.provider;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
