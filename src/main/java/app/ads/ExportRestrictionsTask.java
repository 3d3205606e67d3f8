/*
 * Exports the restrictions off the main thread behind a progress dialog. onPreExecute shows the
 * dialog, doInBackground builds the text from the database and writes it to a file, and
 * onPostExecute dismisses the dialog without using the Boolean result.
 */
package app.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ExportRestrictionsTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private ProgressDialog progressDialog;

        public ExportRestrictionsTask(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(AppResourceIds.StringIds.loading));
            // Not cancelable, so the dialog stays until the export ends.
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String exportOutput = RestrictionExporter.exportAll(context.getApplicationContext());
            return RestrictionExporter.writeToFile(exportOutput);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
        }
    }
