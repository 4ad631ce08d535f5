/*
 * Shows a community message board in a grid and lets the user post to it. When the activity is
 * created, it starts a GetData task for the board feed. The send button puts the typed text and
 * saved user details into query parameters and runs a new GetData against the posting endpoint.
 * GetData reads the response on a background thread and walks its "data" array into seven
 * delimiter-joined strings held in outer fields; onPostExecute splits them into parallel arrays
 * for LazyImageCommunity. A single obj field holds the task in flight and is cancelled before a
 * new post and in onDestroy.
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChefCommunityFragment extends Fragment {

    private static Typeface typeFace;
    View rootView;
    Button post;
    EditText sendmsg;
    TextView tv1, tv2;
    GetData obj = null;
    GridView list;
    /**
     * Parallel arrays filled in onPostExecute: index i of each array describes the same entry.
     */
    String[] mmsg, mphotourl, mname,memail,mid,mapprovestatus,mrecipeid;
    /**
     * Delimiter-joined strings written by GetData on its background thread and read after it
     * finishes. Each task resets them to empty before appending.
     */
    String msg, name, photourl,email,id,approvestatus,recipeid ;
    LazyImageCommunity adapter;

    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_community, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.chef_community));

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((MainActivity) getActivity()).search.setVisibility(View.GONE);


        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);


        tv1 = (TextView) rootView.findViewById(R.id.tv1);

        tv2 = (TextView) rootView.findViewById(R.id.tv2);

        tv1.setTypeface(typeFace, Typeface.BOLD);

        tv2.setTypeface(typeFace);


        sendmsg = (EditText) rootView.findViewById(R.id.msg);

        post = (Button) rootView.findViewById(R.id.send);


        post.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        String msg = sendmsg.getText().toString();

                                        if (msg.equals("")) {

                                            Toast.makeText(getActivity(), getActivity().getString(R.string.type_something), Toast.LENGTH_SHORT).show();
                                        } else {


                                            // Cancelling the earlier task keeps its onPostExecute
                                            // from running, so a feed load still in flight cannot
                                            // rebuild the grid after this post.
                                            if (obj != null) {
                                                obj.cancel(true);
                                            }
                                            // replaceAll takes a regex, but none of these patterns
                                            // has special characters. For example, "Tom & Jerry"
                                            // followed by a newline and "hi" becomes "Tom and
                                            // Jerry<br>hi".
                                            msg = msg.replaceAll("&", "and");

                                            msg = msg.replaceAll("\"", "'");
                                            msg = msg.replaceAll("@", "at");
                                            msg = msg.replaceAll("\n", "<br>");

                                            // Saved user details are read here and sent with the
                                            // post. Missing keys become empty strings, which are
                                            // still appended as empty parameters.
                                            SharedPreferences mp=getActivity().getSharedPreferences("pref",0);

                                            String savedemail=mp.getString("email","");

                                            String displayname =mp.getString("displayname", "");

                                            String userPhotoUrl=mp.getString("photourl","");

                                            String lang=mp.getString("lang","");


                                            obj = new GetData();


                                            // appendQueryParameter percent-encodes each value, so
                                            // spaces and reserved characters in the parameters are
                                            // escaped by the builder.
                                            String link =Uri.parse("https://203.0.113.10/~appserver/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/communitypost2.php")
                                                    .buildUpon()
                                                    .appendQueryParameter("name",displayname)
                                                    .appendQueryParameter("photourl",userPhotoUrl)
                                                    .appendQueryParameter("email", savedemail)
                                                    .appendQueryParameter("appname",getActivity().getString(R.string.appname))
                                                    .appendQueryParameter("msg",msg)
                                                    .appendQueryParameter("lang",lang)
                                                    .build()
                                                    .toString();

                                            obj.execute(new String[]{link});

                                            // The field is cleared as soon as the request starts,
                                            // before any reply, so the typed text is lost if the
                                            // post fails.
                                            sendmsg.setText("");

                                        }


                                    }
                                }
        );


        obj = new GetData();


        SharedPreferences mp=getActivity().getSharedPreferences("pref",0);

        String lang=mp.getString("lang","");

        String savedemail=mp.getString("email","");

        // This URL is built by hand, so each value goes through Uri.encode; the "@" in an email is
        // sent as %40.
        String link="https://203.0.113.10/~appserver/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/community2.php?lang="+Uri.encode(lang)+"&email="+Uri.encode(savedemail);

        obj.execute(new String[]{link});


    }
    @Override
    public void onDestroy() {

        try

        {

            if(obj!=null)
            {
                // cancel(true) interrupts the background thread. A cancelled AsyncTask runs
                // onCancelled instead of onPostExecute, so no UI work happens after the fragment
                // is gone.
                obj.cancel(true);

            }


        }
        catch(Exception e)
        {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }


        // adapter is set only after a successful load, which is also when list is assigned, so
        // this check keeps list from being null here.
        if(adapter!=null)
        {
            list.setAdapter(null);
        }

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));


        super.onDestroy();
    }

    /**
     * Non-static inner class, so it reads and writes the fragment's fields and holds a reference
     * to the fragment while running.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            BufferedReader reader = null;
            StringBuffer buffer = null;
            try {
                URL url = new URL(params[0]);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));

                buffer = new StringBuffer("");

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                String content = buffer.toString();

                JSONObject obj = new JSONObject(content);

                JSONArray arr = (JSONArray) obj.get("data");

                msg = "";

                name = "";

                photourl = "";

                email="";

                id="";

                approvestatus="";

                recipeid="";




                // Entries are joined with "xstream" and split again in onPostExecute
                for (int i = arr.length() - 2; i >= 0; i--) {
                    // The loop runs from the second-to-last index down to 0, so the last array
                    // element is not read and entries come out in reverse array order. With five
                    // elements it reads indexes 3, 2, 1, 0.
                    JSONObject json = (JSONObject) arr.get(i);

                    // Because each value ends with the delimiter, split drops the trailing empty
                    // piece, leaving exactly one slot per entry.
                    msg = msg + (String) json.get("msg") + "xstream";

                    photourl = photourl + (String) json.get("source") + "xstream";

                    name = name + (String) json.get("qsource") + "xstream";

                    id =id + (String) json.get("id") + "xstream";

                    email=email + (String) json.get("email") + "xstream";

                    approvestatus =approvestatus + (String) json.get("approvestatus") + "xstream";

                    recipeid=recipeid + (String) json.get("recipeid") + "xstream";





                }

                // The raw text is returned only as a success marker and for the error report; the
                // parsed values travel through the fields.
                return content;
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
            } finally {
                try {
                    // If the connection failed before reader was assigned, close throws a
                    // NullPointerException, which this empty catch absorbs.
                    reader.close();
                } catch (Exception ex) {
                }
            }
            // Reached after any failure, including a missing "data" key or a non-string value,
            // which onPostExecute reports as a toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {


                if (result == null) {

                    Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();

                } else {
                    // If the array has one element or none, the loop never runs and these strings
                    // stay "". Splitting "" returns a one-element array holding an empty string.
                    mmsg = msg.split("xstream");
                    mphotourl = photourl.split("xstream");
                    mname = name.split("xstream");
                    memail=email.split("xstream");
                    mid=id.split("xstream");
                    mapprovestatus=approvestatus.split("xstream");
                    mrecipeid=recipeid.split("xstream");

                    list = (GridView) rootView.findViewById(R.id.list);

                    SharedPreferences userdetails = getActivity().getSharedPreferences("pref", 0);

                    String savedemail=userdetails.getString("email","");



                    adapter = new LazyImageCommunity(getActivity(), mmsg, mname, mphotourl,mid,memail,mapprovestatus,mrecipeid,savedemail);
                    list.setAdapter(adapter);


                    // Scrolls to the last item, which holds array index 0 because entries were
                    // gathered in reverse.
                    list.setSelection(list.getCount() - 1);

                    // The two text views are hidden only after a successful load, so they stay
                    // visible when the request fails.
                    tv1.setVisibility(View.INVISIBLE);

                    tv2.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {


                // getActivity is null once the fragment is detached, so the report is skipped
                // then. Otherwise a mail chooser opens with the exception, its first stack frame's
                // line number and the raw response.
                if(getActivity()!=null) {

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(getActivity().getApplicationInfo().labelRes));
                    intent.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + result + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getActivity().startActivity(Intent.createChooser(intent, "Drop us a mail to resolve this issue and improve the app!"));
                }

            }

        }
    }

}
