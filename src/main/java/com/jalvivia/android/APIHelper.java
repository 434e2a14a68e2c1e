/*
 * Talks to the round-sync server and applies its replies to the local round store. Requests are
 * built as JSON, posted by RestClient, and parsed back with Gson or org.json. The username and
 * token come from getUserInfo, which reads AuthPreferences. Round sync is spread over several
 * calls. getMissingChangedRoundIdsFromServer reports the local remote ids with their latest dates
 * and gets back the ids to fetch, and getRoundsFromServer downloads those ids and replaces the
 * local copies. saveRoundsToServer uploads unsynced rounds in groups of 20, and two methods handle
 * deletions. Error codes in replies become exceptions through processErrors.
 */
package com.jalvivia.android;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalvivia.android.login.HttpRequest;
import com.jalvivia.dialogs.HmacSigner;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIHelper implements JSONSerializable {
    /**
     * Every RoundDAO and ScorecardDAO created here gets ctx; handler is used only by the download
     * in getScorecardForCourse, so it may be null, as AdvertisingHelper passes it.
     */
    Context ctx;
    Handler handler;

    public APIHelper(Context ctx, Handler h)
    {
        handler = h;
        this.ctx = ctx;
    }

    /**
     * Throws before writing anything, so json stays unchanged when either the username or the
     * token is missing.
     */
    public void addUserInfo(JSONObject json) throws NotLoggedInException, JSONException
    {
        UserInfo ui = getUserInfo();
        if(ui.username == null || ui.token == null)
            throw new NotLoggedInException();
        json.put("username", ui.username);
        json.put("token", ui.token);
    }

    /**
     * These are inner (non-static) classes, so they can only be created from an APIHelper
     * instance, as processErrors and the login checks do.
     */
    class NotLoggedInException extends Exception {
        private static final long serialVersionUID = 1L;

        public NotLoggedInException() {}
    }
    class AuthException extends Exception {
        private static final long serialVersionUID = 1L;

        public AuthException() {}
    }


    /**
     * These three are public, so code outside the package can catch them as
     * APIHelper.NotActiveException and so on; processErrors raises them from server codes.
     */
    public class NotActiveException extends Exception {
        private static final long serialVersionUID = 1L;

    }
    public class AcctLockedException extends Exception {
        private static final long serialVersionUID = 1L;

    }
    public class BadUserPassException extends Exception {
        private static final long serialVersionUID = 1L;

    }

    /**
     * Gson serializes this to {"haveRounds":[{"remoteRoundId","lastModDate"}],"username","token"}.
     * Gson leaves out null fields by default, so a null username or token is absent from the body.
     */
    private class GetMissingRoundsRequest implements  JSONSerializable
    {
        public class RoundInfo implements JSONSerializable
        {
            int remoteRoundId;
            long lastModDate;
        }

        public ArrayList<RoundInfo> haveRounds = new ArrayList<RoundInfo>();
        public String username;
        public String token;
        /**
         * Stores the later of the two dates. For example, lastModDate 0 and createdDate 1700 store
         * 1700, while 2000 and 1700 store 2000; on a tie lastModDate is kept, which is the same
         * value.
         */
        public void addRoundInfo(int remoteRoundId, long lastModDate, long createdDate)
        {
            RoundInfo i = new RoundInfo();
            i.remoteRoundId = remoteRoundId;
            if(lastModDate >= createdDate)
            {
                i.lastModDate = lastModDate;
            }
            else
            {
                i.lastModDate = createdDate;
            }
            haveRounds.add(i);
        }
    }


    /**
     * Returns the parsed reply, or null on failure. If doJsonRest returns null, json.opt throws
     * NullPointerException; the empty catch swallows it and null is returned.
     */
    public JSONObject doLogin2(String email, String password)
    {
        JSONObject json = null;
        try
        {
            JSONObject jObj = new JSONObject();

            jObj.put("username", email);
            jObj.put("password", password);
            json = doJsonRest("https://www.golfsync.example/" + "appLogin.php", jObj);
            // the reply carries the session token, so only its errors are logged
            Log.d("APIHelper.doLogin2()", String.valueOf(json.opt("errors")));

        }
        catch(Exception e)
        {

        }


        return json;
    }

    public JSONObject doRegister(String email, String password, String nick)
    {
        JSONObject json = null;
        try
        {
            JSONObject jObj = new JSONObject();
            jObj.put("username", email);
            jObj.put("password", password);
            jObj.put("nickname", nick);


            // The registration key goes into the query string as a parameter name whose value is
            // true; the form fields travel in the jsonData body.
            String url = "https://www.golfsync.example/" + "appRegister" + ".php?" + "REGISTER_KEY_PLACEHOLDER" + "=true";
            json = doJsonRest(url, jObj);
            Log.d("APIHelper.doRegister", String.valueOf(json.opt("errors")));
        }
        catch(Exception e)
        {
            // Resets json to null so any exception yields null, even one thrown after the reply
            // was assigned.
            json = null;
        }


        return json;
    }

    /**
     * Gson target for the getRounds reply: error codes plus one entry per requested round, pairing
     * its remote id with the round.
     */
    private class GetRoundsResp implements JSONSerializable {
        class RoundInfo implements JSONSerializable {
            public int remoteRoundId;
            public Round round;
        }

        public int[] errors;
        public RoundInfo[] roundInfo;
    }

    /**
     * A null or empty list returns before the login check and before any request. Otherwise the
     * body is {"username","token","rounds":[ids]}.
     */
    public void getRoundsFromServer(List<Integer> remoteRoundIds) throws Exception {
        if(remoteRoundIds == null || remoteRoundIds.size() == 0)
        {
            return;
        }


        UserInfo ui = getUserInfo();
        if(ui.username == null || ui.token == null)
            throw new NotLoggedInException();

        JSONObject jData = new JSONObject();
        jData.put("username", ui.username);
        jData.put("token", ui.token);

        JSONArray jRoundIds = new JSONArray();
        for(int rId : remoteRoundIds)
        {
            jRoundIds.put(rId);
        }
        jData.put("rounds", jRoundIds);

        // doJsonRestStr returns null on failure. Gson then returns null for a null string, and the
        // processErrors line throws NullPointerException.
        String json = doJsonRestStr("https://www.golfsync.example/" + "getRounds.php", jData);


        Gson gson = new Gson();
        GetRoundsResp roundsResp = null;
        try {
            roundsResp = gson.fromJson(json, GetRoundsResp.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Errors are checked before any local change, so a reply with a known error code leaves
        // the database untouched.
        processErrors(roundsResp.errors);

        RoundDAO rDao = new RoundDAO(ctx);
        for(int i = 0; i < roundsResp.roundInfo.length; i++)
        {
            Round r = roundsResp.roundInfo[i].round;
            if(r != null)
            {
                r.teeScoreFront.getTeeHoleScore(1,1);
                // The round is stored as clean and created by the remote side, and it takes its
                // remote id from the reply wrapper rather than from the round body.
                r.dirty = 0;
                r.remoteRoundId = roundsResp.roundInfo[i].remoteRoundId;
                r.createdByRemote = 1;
                // Deleting first and then inserting means a re-downloaded round replaces the local
                // copy instead of adding a second one.
                rDao.deleteByRemoteRoundId(r.remoteRoundId); // delete any rounds we may alredy have for this remote round id
                rDao.insertRound(r, true);
            }
        }

    }

    /**
     * Unlike the other sync calls there is no login check here. Missing credentials are simply
     * left out of the body, and the server's error codes decide the outcome.
     */
    public List<Integer> getMissingChangedRoundIdsFromServer() throws Exception {
        UserInfo ui = getUserInfo();


        //fetch all round id's
        RoundDAO rDao = new RoundDAO(ctx);

        ArrayList<Round> rounds = rDao.getAllRemoteRoundsWithDates();
        Gson gson = new GsonBuilder().create();



        GetMissingRoundsRequest request = new GetMissingRoundsRequest();
        request.username = ui.username;
        request.token = ui.token;

        for(int i = 0; i < rounds.size(); i++)
        {
            request.addRoundInfo(rounds.get(i).remoteRoundId, rounds.get(i).lastUpdatedDate, rounds.get(i).createdDate);
        }



        // the request carries the auth token, so only the round list is logged
        Log.i("APIHelper.getMissingRoundIdsFromServer()", gson.toJson(request.haveRounds));
        String str = gson.toJson(request);
        // The Gson output is parsed back into a JSONObject because doJsonRest takes a JSONObject.
        JSONObject jRequest = new JSONObject(str);
        Log.d("APIHelper.getMissingRoundIdsFromServer()", String.valueOf(jRequest.opt("haveRounds")));


        JSONObject json = doJsonRest("https://www.golfsync.example/" + "getMissingOrChangedRounds.php", jRequest);
        // doJsonRest returns null on failure, so json.toString() throws NullPointerException here.
        Log.i("APIHelper.getMissingRoundIdsFromServer()", "Got response from server:" + json.toString());

        MissingRounds mRounds = gson.fromJson(json.toString(), MissingRounds.class);

        if(mRounds == null) {
            Log.d("getMissingOrChangedRounds()", "null MissingRounds class from gson");
            return null;
        } else {
            Log.d("getMissingOrChangedRounds()", "missing rounds arr:" + Arrays.toString(mRounds.missingRounds));
        }

        // Errors are raised only after the null check, so a reply that carries errors throws
        // instead of returning ids.
        if(mRounds != null && mRounds.errors != null && mRounds.errors.length > 0)
        {
            processErrors(mRounds.errors);
        }

        // Ints.asList returns a fixed-size list backed by the array. If the reply has no
        // missingRounds field, the array is null and this throws NullPointerException.
        return Ints.asList(mRounds.missingRounds);
    }

    /**
     * Runs the download on a new thread and then joins it, so the caller blocks until the
     * scorecard is handled. If interrupted, it logs the exception and returns while the download
     * thread may still be running.
     */
    public void getScorecardForCourse(int remoteCourseId, int teeId, int nineType, String jsonRounds, int segmentId)
    {
        Log.i("APIHelper", "getScorecardForCourse for remote course="+remoteCourseId+" and segment id="+segmentId);
        ScorecardDAO scDao = new ScorecardDAO(ctx);
        DownloadBase dl = new DownloadBase(handler, new ScorecardObjectBuilder(scDao, remoteCourseId, teeId, nineType, segmentId), 1, 0);
        // trim is the uppercase hex HMAC-SHA1 of the course id as a decimal string; course 42, for
        // example, is signed as "42".
        dl.requestUrl = "/scorecard/getXML.php?remote_course_id=" + remoteCourseId + "&remote_segment_id=" + segmentId + "&trim=" + HmacSigner.signInteger(remoteCourseId);
        Thread t = new Thread(dl);
        t.start();

        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private class SyncRoundsResponse implements  JSONSerializable
    {
        /**
         * Maps a local round id to the server's answer for it: a remote id as text, or text
         * starting with "error". Gson turns the JSON object's keys into Integer keys.
         */
        HashMap<Integer, String> savedRounds = new HashMap<Integer, String>();
        int[] errors;
    }

    private class RoundDeleteResponse implements JSONSerializable
    {
        int[] errors;
    }


    private class RoundDeleteRequest implements JSONSerializable
    {
        ArrayList<Integer> roundsToDelete;
    }
    /**
     * Throws for the first recognised code in array order. Unknown codes are skipped, and a null
     * or empty array does nothing. For example, an unknown code followed by ERROR_BAD_USERPASS
     * throws BadUserPassException.
     */
    public void processErrors(int[] errors) throws Exception
    {
            if(errors != null && errors.length > 0)
            {
                for(int error : errors)
                {
                    if(LoginActivity.ERROR_GENERAL == error)
                        throw new Exception();
                    if(LoginActivity.ERROR_NOT_ACTIVATED == error)
                        throw new NotActiveException();
                    if(7777 == error)
                        throw new AuthException();
                    if(LoginActivity.ERORR_ACCT_LOCKED == error)
                        throw new AcctLockedException();
                    if(LoginActivity.ERROR_BAD_USERPASS == error)
                        throw new BadUserPassException();
                }
            }
    }


    /**
     * Fetches the ids the server reports as deleted and removes local rounds with those remote
     * ids. A null reply makes fromJson return null, which the guard treats as nothing to delete.
     */
    public void deleteRoundUsingServerDeletions() throws NotLoggedInException, JSONException
    {
        JSONObject jData = new JSONObject();
        addUserInfo(jData);
        Gson gson = new GsonBuilder().create();

        String json = doJsonRestStr("https://www.golfsync.example/" + "getDeletedRounds.php", jData);
        DeletedRounds dRounds = gson.fromJson(json, DeletedRounds.class);
        RoundDAO rDao = new RoundDAO(ctx);
        if(dRounds != null && dRounds.deletedRounds != null)
        {
            for(int d: dRounds.deletedRounds)
                rDao.deleteByRemoteRoundId(d);
        }
    }

    public void deleteRoundsFromServer(ArrayList<Integer> remoteRoundIds) throws Exception
    {
        RoundDeleteRequest rRequest = new RoundDeleteRequest();
        // Gson serializes the body to {"roundsToDelete":[...]}, and addUserInfo then adds the
        // credentials. Local rounds are not removed here.
        rRequest.roundsToDelete = remoteRoundIds;
        Gson gson = new GsonBuilder().create();

        String str = gson.toJson(rRequest);
        JSONObject jData = new JSONObject(str);

        addUserInfo(jData);

        // logged without the user info, which holds the auth token
        Log.d("deleteRoundsFromServer", str);

        String json = doJsonRestStr("https://www.golfsync.example/" + "deleteRounds.php", jData);

        // A failed request gives a null string, so mRounds is null and
        // processErrors(mRounds.errors) throws NullPointerException.
        RoundDeleteResponse mRounds = gson.fromJson(json, RoundDeleteResponse.class);

        processErrors(mRounds.errors);
    }

    /**
     * Marks a round synced only when its reply is a positive remote id. "error" replies, ids of
     * zero or below and rounds the reply does not name stay unsynced. An empty map returns before
     * anything is marked.
     */
    public void processSyncRoundsResponse(String response, List<Integer> syncedRounds, RoundDAO rDao) throws Exception
    {
        Log.i("APIHelper.processSyncRoundsResponse", response == null ? "" : response);

        Gson gson = new Gson();
        // A null response makes Gson return null, so the next line throws NullPointerException
        // before anything is marked.
        SyncRoundsResponse rReplies = gson.fromJson(response, SyncRoundsResponse.class);

        // Server errors throw before any round is marked.
        processErrors(rReplies.errors);

        if(rReplies.savedRounds == null || rReplies.savedRounds.size() <= 0)
        {
            Log.d("processSyncRoundsResponse", "looks like empty response from syncRounds");
            return;
        }


        // Only ids in syncedRounds are looked up; extra keys in the reply are ignored.
        for(int rId : syncedRounds)
        {
            String remoteId = rReplies.savedRounds.get(rId);
            // a round the reply does not name was not saved
            if(remoteId == null || remoteId.startsWith("error"))
            {
                Log.i("APIHelper.processSyncRoundsResponse", "Got error for rId="+rId +" error="+remoteId);
                continue;
            }

            // A reply that is neither an error nor numeric throws NumberFormatException. That
            // stops the rest of the group, while rounds already marked in this loop stay marked.
            int remoteIdInt = Integer.parseInt(remoteId);

            if(remoteIdInt > 0) //was saved
            {
                Log.i("APIHelper", "Marking round as synced localRoundId="+rId+" remoteRoundId="+remoteIdInt);
                rDao.markAsSynced(rId, remoteIdInt);
            }
        }


    }


    /**
     * Always returns null. Lists.partition splits, for example, 45 unsynced ids into groups of 20,
     * 20 and 5, and an empty list sends nothing. Each group is posted and its reply applied before
     * the next group starts. An exception stops the remaining groups, but earlier groups stay
     * marked as synced.
     */
    public String saveRoundsToServer() throws Exception {
        RoundDAO rDao = new RoundDAO(ctx);
        UserInfo ui = getUserInfo();
        if(ui.username == null || ui.token == null)
            throw new NotLoggedInException();

        List<Integer> unsyncedRounds = rDao.getUnsyncedRoundIds();


        // sync in groups of 20 rounds
        List<List<Integer>> rGroups = Lists.partition(unsyncedRounds, 20);
        Log.i("RoundSync", "Got rounds to sync, number of groups="+rGroups.size());

        int groupCntr = 0;
        for(List<Integer>groupList : rGroups)
        {
            groupCntr++;
            Log.i("RoundSync", "Syncing group "+groupCntr + " of "+rGroups.size());
            JSONArray roundDetails = new JSONArray();

            long start = System.currentTimeMillis();
            for(int rId : groupList)
            {
                Round r = rDao.getRoundDetails(rId);
                r.roundSummary = rDao.findRoundData(rId);
                // serializeSpecialFloatingPointValues stops Gson from throwing when a round holds
                // NaN or an infinite value.
                GsonBuilder b = new GsonBuilder().serializeSpecialFloatingPointValues();
                Gson gson = b.create();
                Log.i("RoundSync", "got data, sending...");

                // A round never synced before gets the current time. The change is made only on
                // this copy, which the method does not write back.
                if(r.lastSyncDate == 0)
                {
                    r.lastSyncDate = new Date().getTime();
                }

                String str = gson.toJson(r);
                JSONObject jround = new JSONObject(str);

                roundDetails.put(jround);
            }


            JSONObject jRounds = new JSONObject();

            jRounds.put("rounds", roundDetails);


            long end = System.currentTimeMillis();
            Log.i("RoundSync", "JSON encoding took (all rounds): "+(end - start)+" millis");
            long start2 = System.currentTimeMillis();


            // Unlike doJsonRest, the rounds, username and token are sent as separate POST
            // parameters, not inside a jsonData field.
            RestClient rc = new RestClient("https://www.golfsync.example/"+"syncRounds.php");
            rc.AddHeader("Accept-Encoding", "gzip");
            rc.AddParam("rounds", jRounds.toString());
            rc.AddParam("username", ui.username);
            rc.AddParam("token", ui.token);
            rc.Execute(HttpRequest.POST);
            String responseString = rc.getResponse();
            long end2 = System.currentTimeMillis();
            Log.i("RoundSync", "response: " + responseString + ", message: " + rc.getErrorMessage() + ", code: " +rc.getResponseCode());
            Log.i("RoundSync", "Send round to server took "+(end2 - start2)+" millis");

            Log.i("RoundSync", "Marking synced rounds");


            processSyncRoundsResponse(responseString, groupList, rDao);

        }



        return null;
    }

    /**
     * Posts jData as one jsonData parameter. Any exception, including a reply that does not parse
     * as a JSON object, is logged and returns null.
     */
    public JSONObject doJsonRest(String url, JSONObject jData)
    {
        JSONObject json = null;
        try
        {
            RestClient rc = new RestClient(url);
            rc.AddHeader("Accept-Encoding", "gzip");

            rc.AddParam("jsonData", jData.toString());
            rc.Execute(HttpRequest.POST);
            String r = rc.getResponse();
            // sign-in replies carry the session token, so only the reply's length is logged
            if(r != null)
                Log.d("doJsonRest", url + ": " + r.length() + " chars");
            json = new JSONObject(r);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


        return json;
    }

    /**
     * Sends the same request as doJsonRest but returns the raw reply text, or null on any
     * exception.
     */
    public String doJsonRestStr(String url, JSONObject jData)
    {
        String r = null;
        try
        {
            RestClient rc = new RestClient(url);
            rc.AddHeader("Accept-Encoding", "gzip");

            rc.AddParam("jsonData", jData.toString());
            rc.Execute(HttpRequest.POST);
            r = rc.getResponse();
            if(r != null)
                Log.d("doJsonRest", r);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            r = null;
        }


        return r;
    }

    /**
     * A GET with no parameters; the reply is parsed into a JSONObject, or null is returned if any
     * step fails.
     */
    public JSONObject doJsonGet(String url)
    {
        JSONObject json = null;
        try
        {
            RestClient rc = new RestClient(url);
            rc.AddHeader("Accept-Encoding", "gzip");
            rc.Execute(HttpRequest.GET);
            String r = rc.getResponse();
            if(r != null)
                Log.d("doJsonGet", r);
            json = new JSONObject(r);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


        return json;
    }

    public String doJsonGetStr(String url)
    {
        String r = null;
        try
        {

            RestClient rc = new RestClient(url);
            rc.AddHeader("Accept-Encoding", "gzip");
            rc.Execute(HttpRequest.GET);
            r = rc.getResponse();
            if(r != null)
                Log.d("doJsonGetStr", r);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            r = null;
        }


        return r;
    }

    /**
     * Builds a new UserInfo on each call. Either field may be null, so callers that need
     * credentials check both.
     */
    public UserInfo getUserInfo()
    {
        UserInfo ui = new UserInfo();
        AuthPreferences ap = AuthPreferences.getInstance();
        ui.username = ap.getUsername();
        ui.token = ap.getToken();



        return ui;
    }

    /**
     * Gson targets for the missing-round and deleted-round replies; a field absent from the reply
     * stays null.
     */
    public class MissingRounds implements JSONSerializable
    {
        public int[] missingRounds;
        public int[] errors;
    }


    public class DeletedRounds implements JSONSerializable
    {
        public int[] deletedRounds;
        public int[] errors;
    }

}
