/*
 * Dialog button handler that passes the dialog state's video view to its completion listener, and
 * does nothing when no listener is set.
 */
package app.ads;

import android.content.DialogInterface;

class CompletionListener implements DialogInterface.OnClickListener {
	final CompletionDialog dialog;
	
	CompletionListener(final CompletionDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.dialog.state.completionListener != null)
			this.dialog.state.completionListener.onCompletion(this.dialog.state.videoView);
	}
}
