/*
 * Timer task that asks the InputMethodManager to show the soft keyboard for the given EditText;
 * both mode branches make the same call.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

public final class SoftInputTask extends TimerTask {
    
    public final int mode;
	public final EditText editText;
	
	public SoftInputTask(EditText editText, int mode) {
	    this.mode = mode;
		this.editText = editText;
	}

    @Override
    public final void run() {
        View view = editText;
        switch (mode) {
            case 0:
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                // Flags 0 passes neither SHOW_IMPLICIT nor SHOW_FORCED.
                imm.showSoftInput(view, 0);
                break;
            default:
                imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.showSoftInput(view,0);
                break;
        }
    }

}
