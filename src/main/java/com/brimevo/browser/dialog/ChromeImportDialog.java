package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.view.View;

import com.brimevo.browser.BrimevoApplication;
import com.brimevo.browser.R;
import com.brimevo.browser.model.FavoriteGroupModel;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.browser.model.HistoryModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChromeImportDialog
{
    /**
     * Rows with bookmark=0 are read as history and rows with bookmark=1 as bookmarks.
     */
    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    /**
     * Type 0 imports bookmarks and then history, and type 1 imports bookmarks only. The type also
     * picks the progress dialog's title.
     */
    private static final int HISTORY_AND_BOOKMARKS_TYPE = 0;
    private static final int BOOKMARKS_TYPE = 1;


    /**
     * The task starts itself in its constructor, so no reference is kept. Passing false means the
     * user is asked only when history is found, and nothing is shown otherwise.
     */
    public static void checkForChrome(Context context)
    {
        new CheckForChromeTask(context, false);
    }


    /**
     * Imports bookmarks only, without probing the provider first or asking the user.
     */
    public static void checkForChromeHand(Context context)
    {
        show(context, BOOKMARKS_TYPE);
    }


    /**
     * mIsChromeExists is written in doInBackground on a pool thread and read in onPostExecute on
     * the main thread.
     */
    private static class CheckForChromeTask extends AsyncTask<Void, Void, Void>
    {
        private Context mContext;
        private boolean mIsHandExecute;
        private boolean mIsChromeExists;
        {
            // Stays false when the query returns null or throws, so both cases are treated as no
            // browser data.
            mIsChromeExists = false;
        }


        public CheckForChromeTask(Context context, boolean isHandExecute)
        {
            mContext = context;
            mIsHandExecute = isHandExecute;

            // The pool executor lets the probe run alongside other AsyncTasks instead of queueing
            // behind them on the default serial executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // The limit query asks the provider for at most one row, which is enough to learn
                // whether any history exists.
                Uri bookmarksUri = BOOKMARKS_URI.buildUpon().encodedQuery("limit=0,1").build();

                String[] projection = new String[] { "url" };
                // The selection counts only history rows, so a provider holding bookmarks but no
                // history is treated as absent.
                Cursor cursor = mContext.getContentResolver().query(bookmarksUri, projection, "bookmark=0", null,  null);

                if (cursor == null)
                    return null;

                cursor.moveToFirst();

                mIsChromeExists = (cursor.getCount() > 0);

                cursor.close();
            }
            catch (Exception e)
            {
                Utils.printStackTrace(e);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid)
        {
            // A manual check imports bookmarks when found and shows an alert otherwise. The
            // automatic check asks only when data was found and stays silent otherwise.
            if (mIsHandExecute)
            {
                if (mIsChromeExists)
                    ChromeImportDialog.show(mContext, BOOKMARKS_TYPE);
                else
                    Utils.showAlert(mContext, null, mContext.getString(R.string.chrome_import_no_chrome));
            }
            else
            {
                if (mIsChromeExists)
                {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.chrome_import_title)
                            .setMessage(R.string.chrome_import_question)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.cancel();
                                    // Accepting imports both history and bookmarks, unlike the
                                    // manual path, which imports bookmarks only.
                                    ChromeImportDialog.show(mContext, HISTORY_AND_BOOKMARKS_TYPE);
                                }
                            })
                            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        }
    }



    /**
     * Adds a setMessage(int) overload that resolves a string resource through the dialog's own
     * context.
     */
    private static class MyProgressDialog extends ProgressDialog
    {
        public MyProgressDialog(Context context)
        {
            super(context);
        }


        public MyProgressDialog(Context context, int theme)
        {
            super(context, theme);
        }


        public void setMessage(int resid)
        {
            setMessage(getContext().getText(resid));
        }
    }


    /**
     * Column names of the provider's bookmarks table. BaseColumns adds _ID and _COUNT.
     */
    public static class BookmarkColumns implements BaseColumns
    {
        public static final String VISITS = "visits";
        public static final String DATE = "date";
        public static final String BOOKMARK = "bookmark";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String USER_ENTERED = "user_entered";
        public static final String FAVICON = "favicon";
        public static final String THUMBNAIL = "thumbnail";
        public static final String TOUCH_ICON = "touch_icon";
        public static final String CREATED = "created";
    }


    /**
     * Back and outside taps cannot close the dialog. Its only way out is the task finishing, and
     * Cancel merely sets a flag the task polls.
     */
    public static void show(Context context, int type)
    {
        AsyncImportTask task = new AsyncImportTask(type);
        MyProgressDialog dialog = new MyProgressDialog(context);

        dialog.setTitle((type == BOOKMARKS_TYPE) ? R.string.chrome_import_title2 : R.string.chrome_import_title);
        dialog.setMessage(context.getText(R.string.chrome_import_init));
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        // An empty listener is passed so the button is created. Its click handling is replaced
        // after show, because the default AlertDialog handling would dismiss the dialog at once.
        // The replacement keeps the dialog open until the task notices the flag and finishes.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        dialog.show();
        // getButton is only usable after show, which is why this follows dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                task.isCancel = true;
            }
        });

        // Must be set before execution, since doInBackground takes its Context from the dialog.
        task.dialog = dialog;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        BrimevoApplication.analyticsUserEvent("chrome_import", "");
    }


    /**
     * Runs one import on a pool thread. The worker reads and saves, while onProgressUpdate drives
     * the dialog on the main thread using the codes described below.
     */
    public static class AsyncImportTask extends AsyncTask<Void, Integer, Void>
    {
        private MyProgressDialog dialog;
        private boolean isCancel = false;
        private int mImportType;


        public AsyncImportTask(int importType)
        {
            mImportType = importType;
        }


        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // For type 0, bookmarks are read and saved before history. An exception from
                // either phase is logged and ends the task, and onPostExecute still dismisses the
                // dialog. Any other type imports nothing.
                switch (mImportType)
                {
                    case HISTORY_AND_BOOKMARKS_TYPE:
                        getBookmarks(dialog.getContext());
                        getHistory(dialog.getContext());
                        break;

                    case BOOKMARKS_TYPE:
                        getBookmarks(dialog.getContext());
                        break;
                }
            }
            catch (Exception e)
            {
                Utils.printStackTrace(e);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result)
        {
            // Runs after a normal finish, an exception or a cancel, because a cancelled phase
            // returns normally.
            dialog.dismiss();
        }


        // Codes 0-2 belong to the history import, 10-12 to the bookmarks import: start, progress, saving
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);

            // values[1] holds the row total for codes 0 and 10 and the current row index for codes
            // 1 and 11; codes 2 and 12 carry no second value.
            switch (values[0])
            {
                case 0:
                case 10:
                    dialog.setMessage((values[0] == 0) ? dialog.getContext().getText(R.string.chrome_import_history) : dialog.getContext().getText(R.string.chrome_import_bookmarks));
                    // Shows progress over max, for example "37/120" for row 37 of 120.
                    dialog.setProgressNumberFormat("%1d/%2d");
                    dialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
                    // The dialog was indeterminate from show until now, when the row total becomes
                    // known and the bar switches to determinate.
                    dialog.setIndeterminate(false);
                    dialog.setProgress(0);
                    dialog.setMax(values[1]);
                    break;

                case 1:
                case 11:
                    dialog.setProgress(values[1]);
                    break;

                case 2:
                case 12:
                    dialog.setIndeterminate(true);
                    dialog.setProgressNumberFormat("");
                    // A formatter that returns empty text, together with the empty number format
                    // above, hides both counters while the indeterminate saving phase runs.
                    dialog.setProgressPercentFormat(new NumberFormat()
                    {
                        @Override
                        public StringBuffer format(double value, StringBuffer buffer, FieldPosition field)
                        {
                            return new StringBuffer("");
                        }


                        @Override
                        public StringBuffer format(long value, StringBuffer buffer, FieldPosition field)
                        {
                            return new StringBuffer("");
                        }


                        @Override
                        public Number parse(String string, ParsePosition position)
                        {
                            return 0;
                        }
                    });
                    dialog.setMessage(dialog.getContext().getText(R.string.chrome_import_save));
                    break;
            }
        }


        /**
         * Reads every history row into HistoryModel objects, then deletes all stored history and
         * inserts the new list. A row that throws is skipped. A favicon that fails to decode, even
         * with OutOfMemoryError, leaves the row imported without an icon. A provider with zero
         * rows still reaches the delete, so existing history is cleared and nothing is inserted.
         */
        private void getHistory(Context context)
        {
            String[] projection = new String[] { "title", "url", "favicon", "date" };
            Cursor cursor = context.getContentResolver().query(BOOKMARKS_URI, projection, "bookmark=0", null,  null);

            if (cursor == null)
                return;

            cursor.moveToFirst();
            // Sends the total before any row is read, so the bar's max is set before the first
            // update.
            publishProgress(0, cursor.getCount());

            ArrayList<HistoryModel> items = new ArrayList<HistoryModel>(cursor.getCount());

            if (cursor.moveToFirst() && cursor.getCount() > 0)
            {
                int title = cursor.getColumnIndex("title");
                int url = cursor.getColumnIndex("url");
                int favicon = cursor.getColumnIndex("favicon");
                int date = cursor.getColumnIndex("date");
                long lastTime = 0;
                int index = 0;

                while (!cursor.isAfterLast())
                {
                    try
                    {
                        HistoryModel item = new HistoryModel();

                        item.setTitle(cursor.getString(title));
                        item.setUrl(cursor.getString(url));
                        // The date column is read as a long and passed to Date, which takes
                        // milliseconds since the epoch.
                        item.setDate(new Date(cursor.getLong(date)));

                        try
                        {
                            byte[] bytes = cursor.getBlob(favicon);
                            if (bytes != null)
                                item.setFavorite(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        }
                        catch (Exception e)
                        {
                            Utils.printStackTrace(e);
                        }
                        catch (OutOfMemoryError e)
                        {
                            Utils.printStackTrace(e);
                        }

                        items.add(item);
                    }
                    catch (Exception e)
                    {
                        Utils.printStackTrace(e);
                    }

                    cursor.moveToNext();

                    // Limits progress updates to about one every 200 ms. Because lastTime starts
                    // at 0, the first row always reports, and it sends index 0.
                    if ((System.currentTimeMillis() - lastTime) > 200)
                    {
                        lastTime = System.currentTimeMillis();
                        publishProgress(1, index);
                    }

                    index++;

                    // The flag is checked after each row. Returning here skips the delete and
                    // insert below, so the stored history is left unchanged.
                    if (isCancel)
                    {
                        cursor.close();
                        return;
                    }
                }
            }

            // Forces the bar to its maximum, since the last throttled update may lag behind the
            // final row.
            publishProgress(1, cursor.getCount());
            publishProgress(2);

            cursor.close();

            // Replacement rather than merge: every stored history item is removed before the
            // imported list is written.
            Model.deleteAllModelsFromDB(context, HistoryModel.class);
            Model.updateOrInsertModelsInDb(items, context);
        }


        /**
         * Reads bookmark rows into FavoriteModel objects, skipping rows with a null URL and URLs
         * already seen. It then deletes all stored favorites and favorite groups before inserting,
         * so any existing grouping is lost. A cancel returns before anything is deleted.
         */
        private void getBookmarks(Context context)
        {
            String[] projection = new String[] { "title", "url", "favicon" };
            Cursor cursor = context.getContentResolver().query(BOOKMARKS_URI, projection, "bookmark=1", null,  null);

            if (cursor == null)
                return;

            cursor.moveToFirst();
            publishProgress(10, cursor.getCount());

            List<FavoriteModel> items = new ArrayList<FavoriteModel>();
            Set<String> urls = new HashSet<String>();

            if (cursor.moveToFirst() && cursor.getCount() > 0)
            {
                int title = cursor.getColumnIndex("title");
                int url = cursor.getColumnIndex("url");
                int favicon = cursor.getColumnIndex("favicon");
                long lastTime = 0;
                int index = 0;

                while (!cursor.isAfterLast())
                {
                    String bmUrl = cursor.getString(url);

                    if (bmUrl != null)
                    {
                        bmUrl = bmUrl.toLowerCase();

                        // Skip duplicate bookmarks, compared case-insensitively
                        if (!urls.contains(bmUrl))
                        {
                            // The URL is marked as seen before its model is built, so a row that
                            // fails to build still causes later duplicates of it to be skipped.
                            urls.add(bmUrl);

                            try
                            {
                                FavoriteModel item = new FavoriteModel();

                                item.setTitle(cursor.getString(title));
                                item.setUrl(cursor.getString(url));

                                try
                                {
                                    byte[] bytes = cursor.getBlob(favicon);
                                    if (bytes != null)
                                        item.setFavorite(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                                }
                                catch (Exception e)
                                {
                                    Utils.printStackTrace(e);
                                }
                                catch (OutOfMemoryError e)
                                {
                                    Utils.printStackTrace(e);
                                }

                                items.add(item);
                            }
                            catch (Exception e)
                            {
                                Utils.printStackTrace(e);
                            }
                        }
                    }

                    // index counts every row, including skipped ones, so the progress stays
                    // aligned with the cursor total.
                    cursor.moveToNext();

                    if ((System.currentTimeMillis() - lastTime) > 200)
                    {
                        lastTime = System.currentTimeMillis();
                        publishProgress(11, index);
                    }

                    index++;

                    if (isCancel)
                    {
                        cursor.close();
                        return;
                    }
                }
            }

            publishProgress(11, cursor.getCount());
            publishProgress(12);

            cursor.close();

            Model.deleteAllModelsFromDB(context, FavoriteModel.class);
            // Groups are cleared along with favorites, so the imported bookmarks are stored
            // without any of the previous groups.
            Model.deleteAllModelsFromDB(context, FavoriteGroupModel.class);

            Model.updateOrInsertModelsInDb(items, context);
        }
    }
}
