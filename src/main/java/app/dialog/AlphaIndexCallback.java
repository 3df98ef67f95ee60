/*
 * Single-method callback that hands a raw HashMap to its implementer.
 */
package app.dialog;

import java.util.HashMap;

public interface AlphaIndexCallback {

    void onIndexed(HashMap map);

}
