/*
 * Deletes the downloaded files of one tour item in the background while a non-cancelable
 * horizontal progress dialog is shown, then clears its stored audio data and notifies a caller.
 * The constructor builds the dialog, onPreExecute shows it, doInBackground maps the type code to a
 * storage path and walks it, and onPostExecute calls the OnDeleteFileFinish callback on the main
 * thread before dismissing the dialog.
 */
package com.alnora.gzhgspb.total.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.data.TourDataTool;
import com.alnora.gzhgspb.happytour.utils.DefinitionAdv;

import java.io.File;

public class DeleteFilesAsyncTask extends AsyncTask<Void, Integer, Void> {

    private ProgressDialog progressDialog;
    private int type;
    private int id;
    private OnDeleteFileFinish onDeleteFileFinish;
    private String path;

    public DeleteFilesAsyncTask(Context context, int id, int type, OnDeleteFileFinish onDeleteFileFinish) {
        this.onDeleteFileFinish = onDeleteFileFinish;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setMessage(context.getString(R.string.delete_data_now));
        this.id = id;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }


    @Override
    protected Void doInBackground(Void... voids) {
        if (!isCancelled()) {
            // Types 0, 2 and 3 each resolve the path through a different DefinitionAdv lookup; any
            // other type leaves path null, so no files are touched and only
            // TourDataTool.removeAudioData runs.
            if (type == 0) {
                path = DefinitionAdv.getCityPath(id);
            } else if (type == 2) {
                path = DefinitionAdv.getScenePath(id);
            } else if (type == 3) {
                path = DefinitionAdv.getSpotPath(String.valueOf(id));
            }
            if (path != null) {
                // Failures while deleting are swallowed so that the audio data is still removed
                // below and the callback still fires.
                try {
                    File file = new File(path);
                    deleteFiles(file);
                    file.delete();
                } catch (Exception e) {
                }
            }
            TourDataTool.removeAudioData(id, type);
        }
        return null;
    }

    /**
     * Recurses depth-first and deletes each regular file it reaches; directories are only
     * descended into, and doInBackground deletes the top path itself after this returns.
     */
    private void deleteFiles(File file) {
        Log.e("dl_trace", "test:" + file);
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFiles(files[i]);
            }
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Integer value = values[0];
        if (value != null) {
            progressDialog.setProgress(value);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The callback runs on the main thread before the dialog is dismissed, so it can update
        // views and the database directly.
        if (onDeleteFileFinish != null) {
            onDeleteFileFinish.onFinish();
        }
        progressDialog.dismiss();
    }


    public interface OnDeleteFileFinish {
        void onFinish();
    }
}
