/*
 * Shows the community comments for one recipe and lets the signed-in user post a new one.
 * onCreateView inflates the layout and keeps its root, then onActivityCreated reads the recipe id
 * and name from the arguments, wires the send button and starts a GetData task that loads the
 * list. Both loading and posting run GetData, whose background step joins each JSON entry's fields
 * into "xstream"-separated strings held in fragment fields. onPostExecute splits those strings
 * into parallel arrays for the LazyImageCommunity adapter. Only the latest task is kept in obj,
 * and an earlier one is cancelled before a new one starts.
 */
package com.melvonex.kitchenbook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsFragment extends Fragment
{
    /**
     * Task currently running, replaced on every load or post so the previous one can be cancelled
     * here and in onDestroy.
     */
    GetData obj = null;
    LazyImageCommunity adapter;
    View rootView;
    EditText sendmsg;
    /**
     * Accumulators written by GetData.doInBackground on a worker thread and read in onPostExecute;
     * each holds one value per comment, every value followed by "xstream".
     */
    String msg,name,photourl,email,id,approvestatus,srecipeid,recipeid,recipename;
    /**
     * Parallel arrays split from the accumulators; index i in each array describes the same
     * comment.
     */
    String[] memail;
    String[] mid;
    String[] mapprovestatus;
    String[] mrecipeid;
    String[] mmsg;
    String[] mphotourl;
    String[] mname;
    GridView list;
    TextView tv1,tv2;
    Button post;
    /**
     * Static, so the font loaded in onActivityCreated is shared by every instance.
     */
    private  static Typeface typeFace;

    /**
     * Recipient list for the error-report email built in GetData.onPostExecute.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }

    /**
     * The recipe comes through the arguments bundle read in onActivityCreated, not through
     * constructor parameters.
     */
    public CommentsFragment(){}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Runs after onCreateView, so rootView is already inflated for the findViewById calls
        // below.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.reviews));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hides the activity's shared search view while comments are shown.
        MainActivity.search.setVisibility(View.GONE);

        typeFace= ResourcesCompat.getFont(getActivity(),R.font.roboto_light);
        // The arguments bundle must carry "recipeid" and "recipename"; both are sent with every
        // request below.
        recipeid = getArguments().getString("recipeid");
        recipename = getArguments().getString("recipename");

        tv1=(TextView)rootView.findViewById(R.id.tv1);
        tv2=(TextView)rootView.findViewById(R.id.tv2);

        tv1.setTypeface(typeFace,Typeface.BOLD);
        tv2.setTypeface(typeFace);

        sendmsg=(EditText)rootView.findViewById(R.id.msg);
        post=(Button)rootView.findViewById(R.id.send);
        post.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String msgsend=sendmsg.getText().toString();
                // Only a completely empty field shows the hint; whitespace-only text is still
                // posted.
                if (msgsend.equals(""))
                {
                    Toast.makeText(getActivity(),getActivity().getString(R.string.type_something),Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (obj != null)
                    {
                        // Cancelling with AsyncTask means the old task's onPostExecute does not
                        // run, so a slow earlier load cannot replace the list after this post.
                        obj.cancel(true);
                    }

                    // Rewrites characters before sending, e.g. Tom & "Jerry"@home becomes Tom and
                    // 'Jerry'athome, and each newline becomes a <br> tag.
                    msgsend=msgsend.replaceAll("&","and");
                    msgsend=msgsend.replaceAll("\"","'");
                    msgsend=msgsend.replaceAll("@","at");
                    msgsend=msgsend.replaceAll("\n","<br>");

                    // Profile values saved under "pref"; a missing key is sent as an empty string.
                    SharedPreferences sp = getActivity().getSharedPreferences("pref", 0);
                    String memail = sp.getString("email","");
                    String mname = sp.getString("displayname","");
                    String mphotourl = sp.getString("photourl","");
                    String mlang = sp.getString("lang","");


                    // The posting task's reply is parsed and displayed the same way as a normal
                    // load.
                    obj = new GetData();
                    // Uri.Builder percent-encodes each appended query value, so spaces and other
                    // reserved characters in the message survive the URL.
                    String URLs = Uri.parse("https://203.0.113.10/~appserver/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/communitypost2.php").buildUpon()
                            .appendQueryParameter("name", mname)
                            .appendQueryParameter("photourl", mphotourl)
                            .appendQueryParameter("email", memail)
                            .appendQueryParameter("appname", getActivity().getString(R.string.appname))
                            .appendQueryParameter("msg", msgsend)
                            .appendQueryParameter("recipeid", recipeid)
                            .appendQueryParameter("recipename", recipename)
                            .appendQueryParameter("lang", mlang)
                            .build().toString();
                    obj.execute(URLs);

                    // Cleared as soon as the request starts, before any reply arrives.
                    sendmsg.setText("");
                }
            }
        });

        // Initial load of this recipe's comments, sent with the user's email and language.
        SharedPreferences sp = getActivity().getSharedPreferences("pref", 0);
        String memail = sp.getString("email","");
        String mlang = sp.getString("lang","");
        obj = new GetData();
        String URLs = Uri.parse("https://203.0.113.10/~appserver/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/community2.php").buildUpon()
                .appendQueryParameter("recipeid", recipeid)
                .appendQueryParameter("lang", mlang)
                .appendQueryParameter("email", memail)
                .build().toString();
        obj.execute(URLs);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Kept in a field because onActivityCreated and GetData look up views through it.
       rootView = inflater
                .inflate(R.layout.fragment_reviews, container, false);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Cancelling stops a still-running task from reaching onPostExecute after the fragment is
        // gone.
        try
        {
            if (obj != null)
            {
                obj.cancel(true);
            }
        } catch (Exception ex)
        {
            Log.e(ex.getClass().getName(), ex.getMessage(), ex);
        }
        // list is assigned in onPostExecute together with adapter, so it is set whenever adapter
        // is.
        if (adapter!=null)
        {
            list.setAdapter(null);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }



    /**
     * Fetches the URL given as its only argument, parses the JSON reply into the fragment's
     * accumulator fields and returns the raw body, or null when the download or parsing fails.
     */
    public class GetData extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... arg)
        {

            BufferedReader reader = null;
            String content;

            try
            {
                URL url = new URL(arg[0]);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(connection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                // Lines are joined without newlines, which JSON parsing does not need.
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                reader.close();

                content = sb.toString();
                JSONObject jsonObj = new JSONObject(content);

                // The reply must be an object with a "data" array; a missing key or another type
                // throws and the task returns null.
                JSONArray jarray = (JSONArray) jsonObj.get("data");

                // Reset so a second run does not append to the previous run's values.
                msg = "";
                name = "";
                photourl = "";
                email= "";
                id= "";
                approvestatus="";
                srecipeid="";

                // Walks the entries backwards, leaving out the last one
                for (int i = jarray.length() - 2; i >= 0; i--)
                {

                    // With four entries, indexes 2, 1 and 0 are read in that order; with one or
                    // zero entries the loop body never runs and msg stays empty.
                    JSONObject json = (JSONObject) jarray.get(i);
                    // Each field must be a JSON string or the cast throws; e.g. messages "Hi" then
                    // "Yum" build "HixstreamYumxstream", which split later turns into ["Hi",
                    // "Yum"] because trailing empty strings are dropped.
                    msg = msg + (String) json.get("msg") + "xstream";
                    photourl = photourl + (String) json.get("source") + "xstream";
                    name = name + (String) json.get("qsource") + "xstream";
                    id = id + (String) json.get("id") + "xstream";
                    email = email + (String) json.get("email") + "xstream";
                    approvestatus = approvestatus + (String) json.get("approvestatus") + "xstream";
                    srecipeid = srecipeid + (String) json.get("recipeid") + "xstream";

                }
            } catch (IOException e)
            {
                // A null result makes onPostExecute show the error toast.
                e.printStackTrace();
                return null;
            } catch (Exception e)
            {
                // JSON errors and failed casts also end as null.
                return null;
            } finally
            {
                try
                {
                    // Closes the reader again after the normal close; any exception from this is
                    // ignored.
                    reader.close();
                } catch (Exception ex)
                {
                }
            }

            // The body only signals success; the list itself is built from the accumulator fields.
            return content;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                if (result == null)
                {
                    Toast.makeText(getActivity(),getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // With no entries the grid and the two empty-state texts keep their previous
                    // state.
                    if (!msg.isEmpty())
                    {
                        // The arrays stay aligned only while no field value contains "xstream".
                        mmsg=msg.split("xstream");
                        mphotourl=photourl.split("xstream");
                        mname=name.split("xstream");
                        memail=email.split("xstream");
                        mid=id.split("xstream");
                        mapprovestatus=approvestatus.split("xstream");
                        mrecipeid=srecipeid.split("xstream");

                        list = (GridView)rootView.findViewById(R.id.list);

                        SharedPreferences sp = getActivity().getSharedPreferences("pref", 0);
                        // The current user's email goes to the adapter along with every comment's
                        // email.
                        String useremail = sp.getString("email","");

                        adapter=new LazyImageCommunity(getActivity(),mmsg,mname,mphotourl,mid,memail,mapprovestatus,mrecipeid,useremail);
                        list.setAdapter(adapter);
                        // Scrolls to the last row, the entry read last from the data array.
                        list.setSelection(list.getCount() - 1);

                        // The two texts are hidden only once at least one comment is shown.
                        tv1.setVisibility(View.INVISIBLE);
                        tv2.setVisibility(View.INVISIBLE);
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception while building the list opens an email chooser prefilled with the
                // exception, the line of its top stack frame, the task's class name and the raw
                // response.
                if(getActivity()!=null)
                {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // Starts the chooser in a new task, as set by FLAG_ACTIVITY_NEW_TASK.
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    emailIntent.setData(Uri.parse("mailto:"));
                    String[] to = getFeedbackEmailAddress();
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT,"_________________"+"\n"+"Exception : "+ e.toString()+"\n"+"Line no : "+e.getStackTrace()[0].getLineNumber()+"\n"+"Classname : "+this.getClass().getName().toString()+"\n"+"\n" +"Response Data : "+result+"\n\n"+"Please leave this data in the email to help us improve the app issues and write below here. \n"+"_________________"+"\n"+"\n");
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }
}
