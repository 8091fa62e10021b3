package com.minolor.xmleditor.async;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.minolor.xmleditor.AppUtils;
import com.minolor.xmleditor.R;
import com.minolor.xmleditor.TextEditorFragment;
import com.minolor.xmleditor.filemanager.OnLoading;

import java.io.File;
import java.nio.charset.Charset;

public class AsyncLoadTextFile {

    private static final String TAG = "Async Load File";
    private static final boolean DEBUG = false;

    private static LoadFileTask task;
    private OnLoading listener;
    private String charsetName = "";

    private View view;

    public AsyncLoadTextFile(File file, String charset, OnLoading loading, boolean isNeedWrap) {
        if (loading != null && file != null && file.exists()) {
            if (task != null) {
                task.cancel(true);
            }

            listener = loading;
            if (!TextUtils.isEmpty(charset)) {
                charsetName = charset;
            } else {
                Charset charSet = new TestDetector().getEncoding(file.getPath());
                if (charSet == null) {
                    charsetName = Charset.defaultCharset().name();
                } else {
                    charsetName = charSet.name();
                }
            }

            view = ((TextEditorFragment) listener).bar;
            task = new LoadFileTask(isNeedWrap);
            task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, file);
        }
    }

    private class LoadFileTask extends AsyncTask<File, Void, String[]> {

        private File loadedFile;
        private final boolean breakLongLines;

        public LoadFileTask(boolean isNeedWrap) {
            breakLongLines = isNeedWrap;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onPreExecute();
            }
        }

        @Override
        protected String[] doInBackground(File... params) {
            loadedFile = params[0];
            String[] s = null;

            try {
                s = AppUtils.getTextFromFile(loadedFile,charsetName,breakLongLines);
            } catch (Exception e) {
                // a failed read is reported as empty loading
            }
            return s;
        }

        @Override
        protected void onPostExecute(String[] result) {
            if (result != null) {
                if (listener != null) {
                    listener.onLoadingSuccess(loadedFile, charsetName, result);
                }
            } else {
                if (listener != null) {
                    listener.onEmptyLoading();
                }
            }

            if (view != null) {
                Context ctx = view.getContext();
                CharSequence text = ctx.getText(R.string.encoding);
                AppUtils.showSnack(view, AppUtils.fromHtml("<b>" + text + "</b>" + "<br />" + charsetName), false);
            }

            task = null;
        }
    }
}
