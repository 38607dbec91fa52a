/*
 * An AsyncTask base class that can show an indeterminate progress dialog while a subclass's
 * doInBackgroundCustom runs. It then reports either an error message or the result to optional
 * listeners. The constructor loads the default dialog and error messages from resources.
 * onPreExecute shows the dialog, and doInBackground turns any thrown exception into the error
 * flag. onPostExecute dismisses the dialog and calls exactly one listener. Subclasses can also set
 * the flag, and optionally replace the message, through the notifyErrorOcurred overloads.
 */
package com.solvefen.whatsapp.moreapps;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import whatsapp.update.actualizar.R;

public abstract class BaseCustomLoaderTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    protected Context context;
    private ProgressDialog progressDialog;

    private boolean showDialog;
    private String dialogMessage;
    /**
     * Set on the background thread and read in onPostExecute. AsyncTask makes writes in
     * doInBackground visible to onPostExecute.
     */
    private boolean errorOcurred;
    private String errorMsg;

    private final String TAG = "CustomLoaderTask";

    protected OnLoaderErrorListener onLoaderErrorListener;
    protected OnOperationPerformedListener<Result> onOperationPerformedListener;

    public interface OnLoaderErrorListener {
        void onLoaderError(String errorMessage);
    }

    public interface OnOperationPerformedListener<Result> {
        void onOperationPerformed(Result result);
    }

    public void setOnLoaderErrorListener(OnLoaderErrorListener onLoaderErrorListener) {
        this.onLoaderErrorListener = onLoaderErrorListener;
    }

    public void setOnOperationPerformedListener(OnOperationPerformedListener<Result> onOperationPerformedListener) {
        this.onOperationPerformedListener = onOperationPerformedListener;
    }

    public BaseCustomLoaderTask(Context context) {
        this.context = context;
        this.dialogMessage = this.context.getString(R.string.async_loading_apps);
        this.errorMsg = this.context.getString(R.string.error_loading_apps);
        this.showDialog = true;
    }

    @Override
    protected void onPreExecute() {
        // The dialog has a null title and is indeterminate. It is skipped if the task was
        // cancelled before starting or if setShowDialog(false) was called before execute.
        if (!isCancelled() && showDialog)
            progressDialog = ProgressDialog.show(context, null,
                    dialogMessage, true);
    }

    @Override
    protected void onCancelled() {
        // When cancelled, onCancelled runs instead of onPostExecute, so neither listener is
        // called. The dialog still has to be dismissed here.
        cancelProgressDialog();
    }

    @Override
    protected Result doInBackground(Params... params) {
        Result output = null;
        try {
            output = doInBackgroundCustom(params);
        } catch (Exception e) {
            notifyErrorOcurred();
            Log.e(TAG, e.toString());
        }
        return output;
    }

    @Override
    protected void onPostExecute(Result result) {
        cancelProgressDialog();
        // The error listener wins whenever the flag is set, even if a subclass returned a result.
        // On success the result can still be null. A missing listener is skipped silently.
        if (errorOcurred) {
            if (onLoaderErrorListener != null) {
                onLoaderErrorListener.onLoaderError(errorMsg);
            }
        } else {
            if (onOperationPerformedListener != null) {
                onOperationPerformedListener.onOperationPerformed(result);
            }
        }
    }

    private void cancelProgressDialog() {
        if (progressDialog != null) {
            try {
                // dismiss can throw if the dialog's window is already gone. The exception is
                // swallowed so that dispatch to the listeners still happens.
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    protected abstract Result doInBackgroundCustom(Params... params) throws Exception;


    /**
     * Logs only when traceLog is true, under the caller's tag, and replaces the message with the
     * given string resource.
     */
    protected void notifyErrorOcurred(int idStringErrorMsg, Exception e, boolean traceLog, String tag) {
        if (traceLog)
            Log.e(tag, e.toString());
        errorOcurred = true;
        errorMsg = context.getString(idStringErrorMsg);
    }

    protected void notifyErrorOcurred(int errorMsgResource) {
        errorOcurred = true;
        errorMsg = context.getString(errorMsgResource);
    }

    protected void notifyErrorOcurred() {
        errorOcurred = true;
    }

    /**
     * Affects the dialog only if called before execute, because onPreExecute reads dialogMessage
     * once.
     */
    public void setDialogMessage(int idMessage) {
        dialogMessage = context.getString(idMessage);
    }

    public void setErrorMsg(Integer resErrorMsg) {
        errorMsg = context.getString(resErrorMsg);
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
