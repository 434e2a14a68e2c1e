/*
 * Shows the saved rounds as a list, with a year header above the first row of each year, a colored
 * state box on each row, and an edit mode with checkboxes for deleting rounds. fillList builds a
 * RoundDAO cursor and a RoundCursorAdapter. bindView reads the shared years/yearPos maps and the
 * showChecks flag, and records each row's check in mCheckStates, which onCheckedChanged updates.
 * Sync and delete run as AsyncTasks started from button clicks. Their onPostExecute steps run on
 * the UI thread, reset the running flag or the checks, refresh the list and turn string result
 * codes into dialogs built in createDialog.
 */
package com.jalvivia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivia.dialogs.DialogHelper;
import com.jalvivia.android.contracts.TaggedDialogs;
import com.jalvivia.android.login.MenuActivity;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RoundList extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, TaggedDialogs {
   
   public static final String          TAG                      = "RoundList";
   
   /**
    * Dialog ids 1 to 9, across this block and the next lines, must all differ, because
    * createDialog picks the dialog with a switch on the id and presentDialog/finishDialog pass the
    * same id to DialogHelper.
    */
   public static final int             ACCT_LOCKED_DIALOG       = 4;
   public static final int             NOT_ACTIVE_DIALOG        = 5;
   public static final int             GENERAL_ERROR_DIALOG     = 6;
   public static final int             DELETE_ROUNDS_DIALOG     = 7;
   public static final int             GENERAL_DELETE_DIALOG    = 8;
   public static final int             DIALOG_RUNNING_SYNC      = 9;

   public static final int             SYNC_ROUNDS_DIALOG = 1;
   public static final int             NOT_AUTHORIZED_DIALOG = 3;

   public static final int             ERROR_NOT_AUTH = 7777;

   public static final int             LOGIN_REGISTER_DIALOG = 2;
   
   /**
    * Sent as the request code when LoginActivity starts; onActivityResult also expects it back as
    * the result code before it syncs.
    */
   public static final int             SYNC_ON_RESUME_RESULT = 1;

   /**
    * Handed out through getDialogs for the TaggedDialogs contract; this class itself never reads
    * or writes its entries.
    */
   SparseArray<Dialog>                 dialogs                  = new SparseArray<Dialog>();
   /**
    * True while in edit mode. bindView reads it to show or hide each row's checkbox, so a change
    * takes effect only after the rows bind again, as rereadRounds makes them do.
    */
   boolean                             showChecks               = false;
   
   /**
    * Years whose header has already been placed in the current binding pass. fillList and
    * rereadRounds clear it so that the next pass places the headers again.
    */
   HashSet<String>                     years                    = new HashSet<String>();
   String                              lastRoundYear;
   int                                 lastYearPosition         = -1;
   /**
    * Maps a year to the cursor position of the row that first showed its header. An entry is
    * overwritten when the year is seen again after a clear. bindView uses it to draw the header
    * again when that row is rebound.
    */
   HashMap<String, Integer>            yearPos                  = new HashMap<String, Integer>();
   
   // Only want 1 sync running at a time
   private boolean                     runningSync              = false;

   /** Holds the connection of the list's cursor; fillList closes both when it replaces them. */
   private RoundDAO                    listDao;

   /**
    * fillList runs before the buttons are wired, so the adapter already exists by the time a click
    * handler casts getListAdapter.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.round_list);
      
      fillList();
      
      Button editRounds = (Button) findViewById(R.id.editRounds);
      editRounds.setOnClickListener(this);
      
      Button deleteRounds = (Button) findViewById(R.id.deleteButton);
      deleteRounds.setOnClickListener(this);
      
      ListView lv = getListView();
      // Sets multiple choice mode on the ListView, but the delete selection itself lives in the
      // adapter's mCheckStates, not in the ListView's checked items.
      lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
      
      Button syncRounds = (Button) findViewById(R.id.syncButton);
      syncRounds.setOnClickListener(this);
      
      Button login = (Button) findViewById(R.id.loginButton);
      login.setOnClickListener(this);
      
      Button register = (Button) findViewById(R.id.registerButton);
      register.setOnClickListener(this);
      
      Button logout = (Button) findViewById(R.id.logout);
      logout.setOnClickListener(this);
   }
   
   /**
    * Logged in means both a token and a username are stored. In that case both are cleared;
    * otherwise the login screen opens. Either way the button label is refreshed at once, before
    * any login result comes back.
    */
   private void logoutOrIn() {
      if (AuthPreferences.getInstance().hasToken() && AuthPreferences.getInstance().hasUsername()) {
         AuthPreferences.getInstance().clearToken().clearUsername();
      } else {
         showLoginScreen();
      }
      
      setButtonStates();
   }
   
   /**
    * Uses the same token-and-username test as logoutOrIn, so the label names the action that a
    * press will take.
    */
   private void setButtonStates() {
      Button logout = (Button) findViewById(R.id.logout);
      if (AuthPreferences.getInstance().hasUsername() && AuthPreferences.getInstance().hasToken()) {
         logout.setText("Logout");
      } else {
         logout.setText("Login");
      }
      
      showSyncButton();
   }
   
   /*
    * Show login screen
    */
   private void showLoginScreen() {
      Intent intent = new Intent(this, LoginActivity.class);
      // Started for a result so that onActivityResult can start a sync when login returns.
      startActivityForResult(intent, SYNC_ON_RESUME_RESULT);
   }

   /*
    * Sync after login
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Both codes must equal 1. RESULT_OK is -1 and RESULT_CANCELED is 0, so a login that returns
      // either of those does not sync.
      if (requestCode == SYNC_ON_RESUME_RESULT && resultCode == SYNC_ON_RESUME_RESULT) {
         // If we got back from login and have a username run the sync
         if (AuthPreferences.getInstance().getUsername() != null) {
            syncRounds();
         }
      }
   }

   private void showRegisterScreen() {
   }

   /**
    * Hides the login/register row and shows the sync row; both ids must exist in round_list, or
    * findViewById returns null here.
    */
   private void showSyncButton() {
      View loginButtons = findViewById(R.id.loginRegisterLayout);
      loginButtons.setVisibility(View.GONE);

      View syncButtons = findViewById(R.id.syncLayout);
      syncButtons.setVisibility(View.VISIBLE);

   }

   /**
    * The checks run in order. With no stored username, the login prompt shows. Otherwise
    * runningSync allows just one RoundSync at a time; the flag is read and set only on the UI
    * thread, here and in onPostExecute. The progress dialog is shown before the task starts, so it
    * is up while doInBackground runs.
    */
   private void syncRounds() {
      // Make sure logged in
      if (!AuthPreferences.getInstance().hasUsername()) {
         presentDialog(LOGIN_REGISTER_DIALOG);
      } else {
         // Check if a sync is already running
         if (!runningSync) {
            runningSync = true;
            presentDialog(SYNC_ROUNDS_DIALOG);
            // The null array is passed as the varargs array itself, so doInBackground receives
            // null params, which it never reads.
            new RoundSync().execute((Void[]) null);
         } else {
            // Already running...
            presentDialog(DIALOG_RUNNING_SYNC);
         }
      }
   }
   
   /**
    * Carries a string code from a task's worker thread to its onPostExecute: "done" on success,
    * otherwise one of "7777", "6666", "5555" or "1001", which onPostExecute checks and turns into
    * a dialog.
    */
   class SyncResult {
      String result;
      
      SyncResult( String result ) {
         super();
         this.result = result;
      }
   }
   
   /**
    * Runs on a worker thread; all UI work waits for onPostExecute on the UI thread.
    */
   class RoundSync extends AsyncTask<Void, Void, SyncResult> {

      @Override
      protected SyncResult doInBackground(Void... params) {
         APIHelper api = new APIHelper( RoundList.this, null );

         // The steps run in a fixed order: apply deletions made on the server, push local rounds,
         // then pull the rounds whose ids the server reports. Any exception stops the rest. Auth
         // and not-logged-in failures return "7777", a locked account "6666", an inactive one
         // "5555", and any other exception "1001".
         try {
            // step1 - process deletions made on the server
            api.deleteRoundUsingServerDeletions();



            // step2 = send to server
            api.saveRoundsToServer();
            Log.i( "RoundSync", "Got missing Round Ids... getting round data..." );


            // fetch missing rounds in batches of 20
            for( List<Integer> ids : Lists.partition(api.getMissingChangedRoundIdsFromServer(), 20) ) {

               // Lists.partition splits the id list into consecutive batches of at most 20, and
               // each batch is one server call. For example, 45 ids give calls of 20, 20 and 5,
               // and an empty list gives no calls.
               api.getRoundsFromServer( ids );

            }

            Log.i( "RoundSync", "got missing rounds" );

         } catch( APIHelper.AuthException authException ) {
            System.out.println("tttttt"+authException);

            return new SyncResult("7777" );
         } catch(APIHelper.NotLoggedInException authException ) {
             System.out.println("tttttt"+authException);

            return new SyncResult("7777" );
         } catch(APIHelper.AcctLockedException authException ) {
            System.out.println("tttttt"+authException);
            return new SyncResult("6666" );
         } catch(APIHelper.NotActiveException authException ) {
               System.out.println("tttttt"+authException);
            return new SyncResult("5555" );
         } catch( Exception e ) {
            e.printStackTrace();
            return new SyncResult("1001" );
         }

         return new SyncResult("done" );
      }

      /**
       * Runs on the UI thread. The flag is cleared first so a new sync can start, then the
       * progress dialog is dismissed and fillList rebuilds the list from a fresh cursor, which
       * drops all checks. The code then picks at most one dialog, and "done" shows none.
       */
      @Override
      protected void onPostExecute(SyncResult result) {
            Log.i("RoundSync", "postExecute");

         // Mark not running
         runningSync = false;

         finishDialog(SYNC_ROUNDS_DIALOG);
         fillList();

         if (result.result.equals("7777")) {
            presentDialog(NOT_AUTHORIZED_DIALOG);
         }

         if (result.result.equals("6666")) {
            presentDialog(ACCT_LOCKED_DIALOG);
         }

         if (result.result.equals("5555")) {
            presentDialog(NOT_ACTIVE_DIALOG);
         }

         if (result.result.equals("1001")) {
            presentDialog(GENERAL_ERROR_DIALOG);
         }

      }

   }

   /**
    * Builds a new DAO, cursor and adapter on every call, closing the previous cursor and DAO. This
    * drops all checkbox states held by the previous adapter. With autoRequery set to false, the
    * list changes only through requery or another call here.
    */
   public void fillList() {
      // Headers are computed afresh for the new cursor, so the set of placed years starts empty.
      years.clear();
      // listDao is null only on the first call, from onCreate. Later calls close the old cursor
      // and DAO before replacing them, and the cast relies on the adapter that the previous call
      // set.
      if (listDao != null) {
         ((CursorAdapter) getListAdapter()).getCursor().close();
         listDao.close();
      }
      listDao = new RoundDAO(this);
      listDao.open();
      Cursor c = listDao.getSimpleRoundInfo();

      ListAdapter roundListAdapter = new RoundCursorAdapter(this, c, false );
      setListAdapter(roundListAdapter);
      ListView lv = getListView();
      lv.setOnItemClickListener(this);
      lv.setItemsCanFocus(true);
   }

   /**
    * Builds the dialog for the given id. Every case returns, so none falls through, and an id not
    * handled here returns null.
    */
   @Override
   public Dialog createDialog(int dialogNum) {

      final AlertDialog.Builder builder;
      ProgressDialog ndialog;

      switch (dialogNum) {
      case SYNC_ROUNDS_DIALOG:
         ndialog = new ProgressDialog(this);
         ndialog.setTitle("Syncing Rounds");
         ndialog.setMessage("Please wait...");
         ndialog.setIndeterminate(true);
         // Not cancelable, so the back key cannot close it. The only ways out are the button below
         // and finishDialog in onPostExecute.
         ndialog.setCancelable(false);
         // The listener does nothing, but AlertDialog buttons dismiss their dialog when pressed.
         // Pressing it only closes the dialog; RoundSync keeps running and runningSync stays true
         // until onPostExecute.
         ndialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Run In Background", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
         });

         return ndialog;
      case LOGIN_REGISTER_DIALOG:
         builder = new AlertDialog.Builder(this);
         builder.setMessage("Login or Register so you can Sync your scores.")
         .setTitle("Login/Register")
         .setCancelable(true)
         .setPositiveButton("Login/Register", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               showLoginScreen();
            }
         })
         .setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();
            }
         });
         return builder.create();
      case NOT_AUTHORIZED_DIALOG:
         builder = new AlertDialog.Builder(this);
         builder.setTitle("Not Authorized");
         builder.setMessage("There was a problem logging you in. Open the Login Screen?");
         builder.setPositiveButton("OK", null);
         builder.setCancelable(true);
         builder.setPositiveButton("Login/Register", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               showLoginScreen();
            }
         })
         .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
           }
         });
         return builder.create();
      case ACCT_LOCKED_DIALOG:
         builder = new AlertDialog.Builder(this);
         builder.setTitle("Account Locked");
         builder.setMessage("Due to too many failed logins the account is locked.\n\nPlease email contact@support.example for help.");
         builder.setPositiveButton("OK", null);
         builder.setCancelable(true);
         return builder.create();
      case NOT_ACTIVE_DIALOG:
         builder = new AlertDialog.Builder(this);
         builder.setTitle("Account not Active");
         builder.setMessage("Please check your email account for the activation email that was sent and click the link inside.");
         builder.setPositiveButton("OK", null);
         builder.setCancelable(true);
         return builder.create();
      case GENERAL_ERROR_DIALOG:
         builder = new AlertDialog.Builder(this);
         builder.setTitle("Error");
         builder.setMessage("Got an error syncing rounds. Please try again.\n\nThere may be a problem with your data connection.");
         builder.setPositiveButton("OK", null);
         builder.setCancelable(true);
         return builder.create();
      case DELETE_ROUNDS_DIALOG:
         ndialog = new ProgressDialog(this);
         ndialog.setTitle("Deleting Rounds");
         ndialog.setMessage("Please wait...");
         ndialog.setIndeterminate(true);
         // Cancelable, unlike the sync dialog: back closes it, but DeleteRounds keeps running and
         // its onPostExecute still does the cleanup.
         ndialog.setCancelable(true);

         return ndialog;
      case GENERAL_DELETE_DIALOG:
         builder = new AlertDialog.Builder(this);
         builder.setTitle("Error");
         builder.setMessage("Got an error deleting rounds on the server.\n\nMake sure you are logged in and have a good data connection.\n\nTry Syncing first.");
         builder.setPositiveButton("OK", null);
         builder.setCancelable(true);
         return builder.create();
      case DIALOG_RUNNING_SYNC:
         builder = new AlertDialog.Builder(this);
         builder.setTitle("Already Running");
         builder.setMessage("A Sync operation is currently running.\n\nPlease wait and try again later. ");
         builder.setPositiveButton("OK", null);
         builder.setCancelable(true);
         return builder.create();
      }

      return null;
   }

   @Override
   public void finishDialog(int dialogNum) {
      DialogHelper.dismissDialog(this, dialogNum);
   }

   @Override
   public void prepareDialog(int dialogNum, Dialog dialog) {
   }

   @Override
   public void presentDialog(int dialogNum) {
      DialogHelper.showDialog(this, dialogNum);
   }

   /**
    * One handler serves the buttons wired in onCreate. The view's id is compared with each in
    * turn, and since a view has a single id, at most one branch runs.
    */
   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.editRounds) {
         toggleEditState();
      }
      if (v.getId() == R.id.deleteButton) {
         deleteRoundsCheck();
      }
      if (v.getId() == R.id.syncButton) {
         syncRounds();
      }
      if (v.getId() == R.id.loginButton) {
         showLoginScreen();
      }
      if (v.getId() == R.id.registerButton) {
         showRegisterScreen();
      }
      if (v.getId() == R.id.logout) {
         logoutOrIn();
      }
      if (v.getId() == R.id.menuButton) {
         showMenuActivity();
      }
   }

   private void showMenuActivity() {
      Intent menuAct = new Intent(this, MenuActivity.class);
      startActivity(menuAct);
   }

   /**
    * Flips edit mode. In edit mode the delete button shows, the edit button reads "Done" and the
    * sync row hides; leaving edit mode restores them. Checks are cleared on both transitions, and
    * the reread makes bindView run again so that each row's checkbox follows the new showChecks
    * value.
    */
   private void toggleEditState() {
      Button delete = (Button) findViewById(R.id.deleteButton);
      Button edit = (Button) findViewById(R.id.editRounds);
      View syncLayout = findViewById(R.id.syncLayout);

      if (showChecks) {
         showChecks = false;
         delete.setVisibility(View.GONE);
         edit.setText("Edit");
         syncLayout.setVisibility(View.VISIBLE);
      } else {
         showChecks = true;
         delete.setVisibility(View.VISIBLE);
         edit.setText("Done");
         syncLayout.setVisibility(View.GONE);
      }
      RoundCursorAdapter rca = (RoundCursorAdapter) getListAdapter();
      rca.mCheckStates.clear();
      rereadRounds();

   }

   /** Re-reads the rounds; the year headers are placed anew as the rows bind. */
   private void rereadRounds() {
      years.clear();
      ((CursorAdapter) getListAdapter()).getCursor().requery();
   }

   /**
    * The confirmation dialog is built and shown directly, not through createDialog, so it is not
    * kept under an id. Deletion starts only from its positive button.
    */
   private void deleteRoundsCheck() {
      // ask the user to confirm
      new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.deleteRoundsVerify).setMessage(R.string.deleteRounds)
            .setPositiveButton(R.string.yesDelete, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  deleteRoundsComplete();
               }
            }).setNegativeButton(R.string.cancel, null).show();
   }

   /**
    * The progress dialog goes up before the task is made; the DeleteRounds field initializer
    * copies the current checks here, on the UI thread.
    */
   private void deleteRoundsComplete() {
      presentDialog(DELETE_ROUNDS_DIALOG);
      new DeleteRounds().execute(new Void[0]);
   }

   /**
    * Runs from DeleteRounds.onPostExecute on the UI thread after the local rows are gone. The
    * requery drops the deleted rows from the list. The toast shows whatever the result code, since
    * the local delete happens before the server call. toggleEditState flips the edit mode, which
    * leaves it when the delete began in edit mode, and clears the checks again.
    */
   private void postDeleteCleanup() {
      RoundCursorAdapter rca = (RoundCursorAdapter) getListAdapter();
      rca.mCheckStates.clear();
      // Toss a refresh call to the Provider
      rca.getCursor().requery();
      Toast.makeText(this, R.string.roundsDeleted, Toast.LENGTH_LONG).show();
      toggleEditState();
   }

   /**
    * Called from the worker thread with a copy of the checks taken on the UI thread. The keys are
    * local _id values, taken from the checkbox tags set in bindView. Remote ids are looked up while
    * the local rows still exist.
    */
   private ArrayList<Integer> deleteRounds(SparseBooleanArray ckdArray) {
      // Build ArrayList of checked item IDs
      ArrayList<Integer> ckdToDelIds = new ArrayList<Integer>();
      // Only keys whose value is true are kept. bindView stores false for every bound row, so the
      // array also holds unchecked entries.
      for (int i = 0; i < ckdArray.size(); i++) {
         if (ckdArray.valueAt(i)) {
            ckdToDelIds.add(ckdArray.keyAt(i));
         }
      }
 
      RoundDAO dao = new RoundDAO(this);
      dao.open();

      Cursor c = dao.getSimpleRoundInfo();
      ArrayList<Integer> remoteRoundIds = dao.getRemoteRoundIds(ckdToDelIds);

      // Delete from local DB
      for (int i = 0; i < ckdArray.size(); i++) {
         // Uses the same true-only filter as above; each checked id is deleted with its own call.
         if (ckdArray.valueAt(i)) {
              
              Log.i(TAG, "deleting round_id="+ckdArray.keyAt( i ));
            dao.deleteRound(ckdArray.keyAt(i));
         }
      }

      c.close();
      dao.close();
      return remoteRoundIds;
   }


   /**
    * Deletes the checked rounds locally, then on the server. Only auth failures ("7777") and other
    * exceptions ("1001") come back as failure codes.
    */
   class DeleteRounds extends AsyncTask<Void, Void, SyncResult> {

      // Copied when the task is made on the UI thread, which goes on binding rows and changing
      // the adapter's checks while the worker deletes.
      final SparseBooleanArray checks = ((RoundCursorAdapter) getListAdapter()).mCheckStates.clone();

      @Override
      protected SyncResult doInBackground(Void... params) {
         // Delete local
         ArrayList<Integer> remoteRoundIds = deleteRounds(checks);
         // Sync delete with server (if logged in and not empty)
         if (AuthPreferences.getInstance().hasUsername() && remoteRoundIds != null && remoteRoundIds.size() > 0) {
            // Reached only with a stored username and at least one remote id. Otherwise only the
            // local delete happens and the result is "done".
            APIHelper api = new APIHelper(RoundList.this, null);
            try {
               api.deleteRoundsFromServer(remoteRoundIds);
            } catch (APIHelper.AuthException authException) {
               return new SyncResult("7777");
            } catch (Exception e) {
               e.printStackTrace();
               return new SyncResult("1001");
            }
         }

         return new SyncResult("done");
      }

      /**
       * Cleanup runs before the dialog is dismissed and before any error dialog, so the list is
       * already refreshed when the error shows. Every failure code leads to the same delete-error
       * dialog.
       */
      @Override
      protected void onPostExecute(SyncResult result) {
        Log.i("DeleteRounds", "postExecute");

         postDeleteCleanup();
         finishDialog(DELETE_ROUNDS_DIALOG);

         if (result.result.equals("7777")) {
            presentDialog(GENERAL_DELETE_DIALOG);
         }

         if (result.result.equals("6666")) {
            presentDialog(GENERAL_DELETE_DIALOG);
         }

         if (result.result.equals("5555")) {
            presentDialog(GENERAL_DELETE_DIALOG);
         }

         if (result.result.equals("1001")) {
            presentDialog(GENERAL_DELETE_DIALOG);
         }
      }
   }

   /**
    * Binds one round_row view for each cursor row and keeps a checkbox state for each round, keyed
    * by the row's _id. Its date formats use the default locale and time zone.
    */
   class RoundCursorAdapter extends CursorAdapter {

      LayoutInflater layoutInflater;
      SimpleDateFormat sdf;
      SimpleDateFormat sdfYear;
      SparseBooleanArray mCheckStates;

      RoundCursorAdapter(Context context, Cursor c, boolean autoRequery) {
         super(context, c, autoRequery);
         layoutInflater = LayoutInflater.from(context);
         sdf = new SimpleDateFormat("MMM d");
         sdfYear = new SimpleDateFormat("yyyy");
         mCheckStates = new SparseBooleanArray();
     }

      @Override
      public void bindView(View view, Context context, Cursor cursor) {
          TextView roundDate = (TextView) view.findViewById(R.id.roundDate );
          long datePlayed = cursor.getLong(cursor.getColumnIndex("date_played"));
          // The same timestamp gives both the header year and the row's month-and-day text.
          // DateFormat.format takes a Number as milliseconds, so date_played is read as a
          // millisecond time.
          String year = sdfYear.format( Long.valueOf(datePlayed));
          roundDate.setText(sdf.format( Long.valueOf(datePlayed)));

          int rpos = cursor.getPosition();

          // Show the year header on the first row of each year
          if( ! years.contains( year )) {
              // Example: rows 0 and 1 share a year and row 2 has another. Row 0 adds its year,
              // shows the header and records position 0. Row 1 finds the year and hides its
              // separator. Row 2 shows a new header. When row 0 is rebound after scrolling, its
              // position equals the recorded 0, so the header is drawn again. Both branches set
              // the visibility because row views are recycled.
              lastRoundYear = year;
              lastYearPosition = rpos;
              TextView yearView = (TextView)view.findViewById( R.id.roundYear );
              yearView.setText( year );
              view.findViewById( R.id.roundYearSep ).setVisibility( View.VISIBLE );
              years.add( year );
              yearPos.put( year, rpos);
          } else {
              // Year already seen: only show it on its first row
              View sep = view.findViewById( R.id.roundYearSep );
              // Every year added to years is also put into yearPos, so this lookup finds a value
              // and the unboxing never meets null.
              int yearIndex = yearPos.get(year);
              if ( rpos != yearIndex) {
                  sep.setVisibility( View.GONE );
              } else {
                  sep.setVisibility( View.VISIBLE );
                  TextView yearView = (TextView)view.findViewById( R.id.roundYear );
                  yearView.setText( year );
              }
          }
         TextView courseName = (TextView) view.findViewById(R.id.courseName);
         courseName.setText(cursor.getString(cursor.getColumnIndex("course_name")));
         
         TextView score = (TextView) view.findViewById(R.id.score);
         score.setText("" + cursor.getInt(cursor.getColumnIndex("score")));

         CheckBox deleteCheck = (CheckBox) view.findViewById(R.id.deleteCheck);
         deleteCheck.setOnCheckedChangeListener(RoundList.this);
         int rId = cursor.getInt(cursor.getColumnIndex("_id"));
         // The tag must hold this row's id before setChecked below. On a recycled view, setChecked
         // can fire onCheckedChanged, which stores the state under the tag; a stale tag would move
         // the new row's state onto another round.
         deleteCheck.setTag(Integer.valueOf(rId));

         View syncStateBox = view.findViewById(R.id.roundState);

         int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
         int holesScored = cursor.getInt(cursor.getColumnIndexOrThrow("holes_scored"));
         
         // Any count other than 9 or 18 marks a partial round, whatever dirty says. For example,
         // 12 holes gives partialRound, 18 holes with dirty 1 gives needsSync, and 18 holes with
         // dirty 0 gives syncedRound.
         if (holesScored != 9 && holesScored != 18) {
            syncStateBox.setBackgroundColor(ContextCompat.getColor(RoundList.this, R.color.partialRound));
         } else { 
            if (dirty == 1) {
               syncStateBox.setBackgroundColor(ContextCompat.getColor(RoundList.this, R.color.needsSync));
            } else {
               syncStateBox.setBackgroundColor(ContextCompat.getColor(RoundList.this, R.color.syncedRound));
            }
         }

         if (showChecks) {
            deleteCheck.setVisibility(View.VISIBLE);
         } else {
            deleteCheck.setVisibility(View.GONE);
         }

         // Remember an unchecked state for rows not seen yet
         if (mCheckStates.indexOfKey(rId) < 0) {
            mCheckStates.put(rId, false);
         }
         // Reads back the stored state, so a recycled checkbox shows this round's check rather
         // than the previous row's.
         deleteCheck.setChecked(mCheckStates.get(rId, false));
      }

      @Override
      public View newView(Context context, Cursor cursor, ViewGroup parent) {
         return layoutInflater.inflate(R.layout.round_row, parent, false);
      }

      /**
       * Called from onCheckedChanged on every change, including changes caused by setChecked
       * inside bindView.
       */
      void setChecked(int roundId, boolean checked) {
         mCheckStates.put(roundId, checked);

      }
   }

   /*
    * For the check boxes on the rows
    */
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Log.i(TAG, "RoundId=" + buttonView.getTag() + " isChecked=" + isChecked);
      RoundCursorAdapter rca = (RoundCursorAdapter) this.getListAdapter();
      // The tag is the Integer _id set in bindView, and the cast unboxes it, so a checkbox without
      // a tag would fail here.
      rca.setChecked((Integer) buttonView.getTag(), buttonView.isChecked());
   }

   @Override
   public void onResume() {
      Log.i(TAG, "onResume called");

      // Leaving the screen ends edit mode and clears any checks. Either way the rounds are re-read,
      // so a round started or changed elsewhere shows.
      if (showChecks) {
         toggleEditState();
      } else {
         rereadRounds();
      }

      // Refreshes the logout label and the row visibility on every return, since a login or logout
      // in another screen changes the stored token and username.
      setButtonStates();
      
      GPSApplication.getInstance().trackPageView("/RoundList");
      
      super.onResume();
   }

   /**
    * Back does not finish this activity; it asks the parent to show tab 0. The activity must
    * therefore be hosted as a tab of TabMain, or the cast fails.
    */
   @Override
   public void onBackPressed() {
      ((TabMain) this.getParent()).switchTab(0);
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Log.i("RoundList.onItemClick", "arg2=" + position + "arg3=" + id + " arg1=" + view.getClass().getName());
      // For a CursorAdapter the id argument is the row's _id column, so the scorecard receives the
      // local round id, narrowed to int for the extra.
      Intent intent = new Intent(this.getApplicationContext(), ScorecardFull.class);
      intent.putExtra("com.jalvivia.android.round_id", (int) id);
      startActivity(intent);
   }

   @Override
   public SparseArray<Dialog> getDialogs() {
      return dialogs;
   }
   
}
