/*
 * Pairs a directory path with an untyped media list; toString prints both.
 */
package app.model;

import java.util.ArrayList;

public final class Directory {

    public String directoryPath;

    public ArrayList medias;

    @Override
    public final String toString() {
        return "Directory [directoryPath=" + directoryPath + ", medias=" + medias + "]";
    }
}
