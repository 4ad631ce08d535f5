/*
 * Shows community posts and recipe reviews as list rows, hiding any row whose id is in the flagged
 * list saved in shared preferences. It also lets the current user delete their own rows and report
 * other people's. Each row's fields come from parallel string arrays indexed by position. A row's
 * recipe id of "-" marks a community post and chooses the community flag list and
 * CommunityActionTask; any other value chooses the review flag list and ReviewActionTask. Each
 * task sends one GET request. On a non-null response it pops the back stack and adds a fresh
 * community or comments fragment. Tapping a message that contains a red, underlined, bold tag
 * opens recipe details or a search.
 */
package com.melvonex.kitchenbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LazyImageCommunity extends BaseAdapter implements OnClickListener {

	private FragmentActivity activity;
	/**
	 * Message HTML for each row. It may start with recipe ids followed by "|<font
	 * color='red'><u><b>", and that prefix is stripped before display and read back in
	 * MessageLinkClickListener.
	 */
	private String[] data;
	/**
	 * getCount uses this array's length, so every other parallel array must have at least as many
	 * entries.
	 */
	private String[] name;
	private String[] img;
	private String[] id;
	private String[] email;
	/**
	 * "-" means the row is a community post. Any other value is a review's recipe id, which is
	 * sent in the delete and report URLs.
	 */
	private String[] recipeid;
    /**
     * For the user's own rows, "0" shows the status icon untinted with the comment_pending toast
     * and "2" shows it tinted red with the comment_rejected toast. Any other value hides the icon.
     */
    private String[] approvestatus;
	private LayoutInflater inflater=null;
    /**
     * The current user's email. Rows whose email equals it get a delete button, and all other rows
     * get a flag button.
     */
    String emailtext;
    /**
     * Static, so every instance shares it, and each constructor reloads it.
     */
    private static Typeface typeFace;
    /**
     * Built once in the constructor and searched with contains in getView. Reports do not add to
     * these lists, so a newly flagged row stays visible until a new adapter is built.
     */
    List<String> flagedCommunitycomments, flagedReviewcomments;
    /**
     * The raw saved strings. The report handler appends "id, " to them and writes them back, which
     * keeps the format that the constructor splits on ", ".
     */
    String flagedCommunitycomment, flagedReviewcomment;


    public LazyImageCommunity(FragmentActivity activity, String[] data, String[] name, String[] img,String[] id,String[] email,String[] approvestatus,String[] recipeid,String emailtext
            	) {
		this.activity = activity;
		this.data=data;
		this.name=name;
		this.img=img;
		this.id=id;
		this.email=email;
		this.recipeid=recipeid;
        this.emailtext=emailtext;
        this.approvestatus=approvestatus;
        typeFace=ResourcesCompat.getFont(activity,R.font.roboto_light);
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Mode 0 is MODE_PRIVATE. The report handler writes the flag strings to this same "pref"
        // file.
        SharedPreferences pref = activity.getSharedPreferences("pref",0);
        flagedCommunitycomment=pref.getString("flagedCommunitycomments", "");
        flagedReviewcomment=pref.getString("flagedReviewcomments", "");
        // A saved value of "12, 40, " splits into ["12", "40"], because split drops trailing empty
        // strings.
        String[] flagedCommunitycommentsArray = flagedCommunitycomment.split(", ");
        String[] flagedReviewcommentsArray= flagedReviewcomment.split(", ");
        flagedCommunitycomments=Arrays.asList(flagedCommunitycommentsArray);
        flagedReviewcomments=Arrays.asList(flagedReviewcommentsArray);

	}

	public int getCount() {
		// The row count comes only from the name array.
		return name.length;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the row data.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's child views and is stored as the view's tag, so a recycled row skips the
	 * findViewById calls.
	 */
	public static class ViewHolder
    {
        public ImageView image,approvestatus,bdelete,flag;
        public TextView text1;
        public TextView text2;
        public RelativeLayout reviewrel;
    }

    // Encodes a value for use in a URL query string
    private static String encode(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Binds a possibly recycled row. Every visibility, tint and listener is set again on each
     * call, so no state from the row's previous position carries over.
     */
    public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder vi=null;
		if (v == null) 
        {
            // Only a fresh inflation builds a holder. A recycled view has its holder in the tag.
            v = inflater.inflate(R.layout.list_row_community, null);
            vi=new ViewHolder();
            vi.image=(ImageView) v.findViewById(R.id.image);
            vi.text1 = (TextView) v.findViewById(R.id.msgtext);
            vi.text2 = (TextView) v.findViewById(R.id.nametext);
            vi.approvestatus=(ImageView) v.findViewById(R.id.approvestatus);
            vi.bdelete = (ImageView) v.findViewById(R.id.bdelete);
            vi.flag = (ImageView) v.findViewById(R.id.flag);
            vi.reviewrel=(RelativeLayout) v.findViewById(R.id.reviewrel);
            v.setTag(vi);
        }
       else
        {
            vi=(ViewHolder ) v.getTag();
        }

       ImageView image=vi.image;
        TextView text1 = vi.text1;
        TextView text2 = vi.text2;
        final ImageView approvestatus2 = vi.approvestatus;
        ImageView bdelete2 = vi.bdelete;
        ImageView flag2 = vi.flag;
        RelativeLayout reviewrel=vi.reviewrel;

        // Community rows are checked only against the community flags and review rows only against
        // the review flags, so the same id can appear in both lists without conflict.
        boolean showRow=false;
        if(recipeid[position].equals("-")){
            if(!flagedCommunitycomments.contains(id[position])){
                reviewrel.setVisibility(View.VISIBLE);
                showRow=true;
            }
            else{
                reviewrel.setVisibility(View.GONE);
                showRow=false;
            }
        }
        else{
            if(!flagedReviewcomments.contains(id[position])){
                reviewrel.setVisibility(View.VISIBLE);
                showRow=true;
            }
            else{
                reviewrel.setVisibility(View.GONE);
                showRow=false;
            }
        }
        if(showRow) {
            // Restores the wrap-content height, because a recycled view may have been collapsed to
            // height 0 by the hidden-row branch below.
            ViewGroup.LayoutParams params = reviewrel.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            reviewrel.setLayoutParams(params);
            // Loads the avatar with a cross-fade and centre crop and shows the profile drawable
            // until it arrives. DiskCacheStrategy.ALL caches both the source and the transformed
            // image.
            Glide.with(activity).load(img[position]).transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.profile).diskCacheStrategy(DiskCacheStrategy.ALL)).into(image);
            String text_temp = data[position];
            // Drops everything before the first '<'. For example, "17|<font
            // color='red'><u><b>Soup</b></u></font> ..." becomes "<font color='red'>...", which
            // hides the recipe ids.
            if (data[position].contains("|<font color='red'><u><b>"))
                text_temp = text_temp.substring(text_temp.indexOf('<'), text_temp.length()); //remove recipe id

            // Renders the font, underline and bold tags as styled text.
            text1.setText(Html.fromHtml(text_temp));

            text1.setLinksClickable(true);
            text1.setMovementMethod(LinkMovementMethod.getInstance());
            // Row taps on the message go to MessageLinkClickListener, which decides what to open
            // from the unstripped data string.
            text1.setOnClickListener(new MessageLinkClickListener(position));

            text1.setTypeface(typeFace);
            text2.setText(name[position]);
            text2.setTypeface(typeFace, Typeface.BOLD);

            // The user's own rows get the status icon and delete button, and other people's rows
            // get only the flag button.
            if (email[position].equals(emailtext)) {
                if (approvestatus[position].equals("0")) {
                    approvestatus2.setVisibility(View.VISIBLE);
                    // Clears any red tint left from a recycled row that had status "2".
                    approvestatus2.clearColorFilter();
                }
                else if (approvestatus[position].equals("2")) {
                    approvestatus2.setVisibility(View.VISIBLE);
                    approvestatus2.setColorFilter(ContextCompat.getColor(activity,R.color.reddark0), PorterDuff.Mode.SRC_IN);
                }
                else
                    approvestatus2.setVisibility(View.GONE);
                bdelete2.setVisibility(View.VISIBLE);
                flag2.setVisibility(View.GONE);
            } else {
                approvestatus2.setVisibility(View.GONE);
                bdelete2.setVisibility(View.GONE);
                flag2.setVisibility(View.VISIBLE);
            }

            // These listeners are replaced on every bind and capture the final position, so each
            // one acts on the row currently shown.
            approvestatus2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (approvestatus[position].equals("0")) {
                        Toast.makeText(activity, activity.getString(R.string.comment_pending), Toast.LENGTH_SHORT).show();
                    } else if (approvestatus[position].equals("2")) {
                        Toast.makeText(activity, activity.getString(R.string.comment_rejected), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            bdelete2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Both branches build the same delete URL. The task type only decides which
                    // page is reloaded after the response.
                    if(recipeid[position].equals("-")) {
                        obj = new CommunityActionTask();
                        String mURL = "https://203.0.113.10/~webapp/" + activity.getString(R.string.hbrecipes2) + "/commoncodes/communitydelete2.php?email=" + encode(emailtext) + "&recipeid=" + recipeid[position]+"&id="+id[position];
                        obj.execute(mURL);
                    }
                    else{
                        obj2 = new ReviewActionTask();
                        String mURL = "https://203.0.113.10/~webapp/" + activity.getString(R.string.hbrecipes2) + "/commoncodes/communitydelete2.php?email=" + encode(emailtext) + "&recipeid=" + recipeid[position]+"&id="+id[position];
                        obj2.execute(mURL);
                    }
                }
            });

            flag2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The editor is created when the flag is tapped, but it is committed only if
                    // the user confirms the report.
                    final SharedPreferences.Editor editor = activity.getSharedPreferences("pref", 0).edit();
                    LayoutInflater factory2 = LayoutInflater.from(activity);
                    final View textEntryView = factory2.inflate(R.layout.dialogbox_report2, null);
                    final RadioGroup reasonGroup = (RadioGroup) textEntryView.findViewById(R.id.radioGroup1);

                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.report))
                            .setView(textEntryView)
                            .setPositiveButton(activity.getString(R.string.report), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The label of the checked radio button is sent as the encoded
                                    // msg parameter.
                                    int selectedId = reasonGroup.getCheckedRadioButtonId();
                                    RadioButton reasonButton = (RadioButton) textEntryView.findViewById(selectedId);
                                    String msg = reasonButton.getText().toString();
                                    if(recipeid[position].equals("-")) {
                                        // Appends this id to the raw string in the same ",
                                        // "-separated format that the constructor splits. The
                                        // in-memory list is not updated.
                                        flagedCommunitycomment=flagedCommunitycomment+id[position]+", ";
                                        editor.putString("flagedCommunitycomments", flagedCommunitycomment);

                                        obj = new CommunityActionTask();
                                        String mURL = "https://203.0.113.10/~webapp/" + activity.getString(R.string.hbrecipes2) + "/commoncodes/communityreport2.php?email=" + encode(emailtext) + "&msg=" + encode(msg) + "&recipeid=" + recipeid[position]+"&id="+id[position];
                                        obj.execute(mURL);
                                    }
                                    else {
                                        flagedReviewcomment=flagedReviewcomment+id[position]+", ";
                                        editor.putString("flagedReviewcomments", flagedReviewcomment);

                                        obj2 = new ReviewActionTask();
                                        String mURL = "https://203.0.113.10/~webapp/" + activity.getString(R.string.hbrecipes2) + "/commoncodes/communityreport2.php?email=" + encode(emailtext) + "&msg=" + encode(msg) + "&recipeid=" + recipeid[position]+"&id="+id[position];
                                        obj2.execute(mURL);
                                    }
                                    // The success toast appears as soon as the request is started,
                                    // before any server response.
                                    Toast.makeText(activity, activity.getString(R.string.report_success), Toast.LENGTH_SHORT).show();
                                    // commit writes synchronously on the UI thread, after the
                                    // request has been sent to the task.
                                    editor.commit();
                                }
                            })
                            .show();

                }
            });
        }
        else{
            // A hidden row is collapsed to height 0 with new layout params, so it takes no space
            // in the list.
            vi.reviewrel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0));

        }

        return v;
	}
	
	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Keeps the row position so that a tap can re-read the full data string, including the recipe
	 * id prefix.
	 */
	private class MessageLinkClickListener implements OnClickListener {

		private int mPosition;
		MessageLinkClickListener(int position){
	        mPosition = position;
	    }
		@Override
		public void onClick(View v) {
            FragmentManager fragmentManager;
            FragmentTransaction fragmentTransaction;

            // Messages without the red tag ignore taps.
            if (data[mPosition].contains("<font color='red'><u><b>")) {
                if (data[mPosition].contains("|<font color='red'><u><b>")) {

                    // Takes the text before the first '|' as the ids argument. For example,
                    // "17|<font ...>" passes "17" to DetailsSearchFragment.
                    String recipeIds = data[mPosition].substring(0, data[mPosition].indexOf('|'));
                    Fragment myFragment = new DetailsSearchFragment();
                    Bundle args = new Bundle();
                    args.putString("ids", recipeIds);
                    myFragment.setArguments(args);
                    fragmentManager = activity.getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    // Replaces the current page and adds it to the back stack, so Back returns to
                    // the list.
                    fragmentTransaction.replace(R.id.frame_container, myFragment, "detailpage").addToBackStack("detailpage").commit();
                } else {
                    String tag ="<font color='red'><u><b>";
                    String endTag ="</b></u></font>";
                    // A non-greedy match between the tags. Because the loop keeps only the last
                    // match, "<font color='red'><u><b>pasta</b></u></font>" yields the query
                    // "pasta".
                    Pattern pattern = Pattern.compile(Pattern.quote(tag) + "(.*?)" + Pattern.quote(endTag));
                    Matcher matcher = pattern.matcher(data[mPosition]);
                    String query="";
                    while (matcher.find()) {
                        query = matcher.group(1);
                    }

                    Fragment myFragment = new SearchResults();
                    Bundle args = new Bundle();
                    args.putString("searchquery",query);
                    myFragment.setArguments(args);
                    fragmentManager = activity.getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    // Unlike the details branch, this commit is allowed even after state has been
                    // saved.
                    fragmentTransaction.replace(R.id.frame_container, myFragment, "search").addToBackStack("search").commitAllowingStateLoss();
                }
            }
        }
    }
    /**
     * Holds the most recent community task. Each delete or report replaces it with a new task,
     * because an AsyncTask can run only once.
     */
    CommunityActionTask obj  = null;
    public class CommunityActionTask extends AsyncTask<String, Void, String> {


        // Class used for retrieving current data from the URL
        @Override
        protected String doInBackground(String... params) {
            try
            {
                String result = null;
                BufferedReader reader=null;
                try {
                    URL url = new URL(params[0]);
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    reader = new BufferedReader(new InputStreamReader(
                            in));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    result = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    try
                    {reader.close();}
                    catch(Exception e){}
                }
                return result;
            }
            catch (Exception e)
            {
            }
            return null;
        }


        // Reloads the community page on success
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try
            {
                if(result==null)
                {
                    Toast.makeText(activity,activity.getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The pop and the following add are queued in order on the fragment manager,
                    // so the current page is removed before the fresh ChefCommunityFragment is
                    // pushed.
                    activity.getSupportFragmentManager().popBackStack();
                    Fragment fragment = null;
                    fragment = new ChefCommunityFragment();

                    // Uses add rather than replace and tags the new page "privacy" both for lookup
                    // and for its back stack entry.
                    activity.getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_container, fragment, "privacy")
                            .addToBackStack("privacy")
                            .commit();
                }
            }
            catch(Exception e)
            {
            }

        }
    }

    /**
     * Holds the most recent review task, which is replaced on each review delete or report.
     */
    ReviewActionTask obj2  = null;
    public class ReviewActionTask extends AsyncTask<String, Void, String> {


        // Class used for retrieving current data from the URL
        @Override
        protected String doInBackground(String... params) {
            try
            {
                String result = null;
                BufferedReader reader=null;
                try {
                    URL url = new URL(params[0]);
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    reader = new BufferedReader(new InputStreamReader(
                            in));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    result = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    try
                    {reader.close();}
                    catch(Exception e){}
                }
                return result;
            }
            catch (Exception e)
            {
            }
            return null;
        }


        // Reloads the reviews page on success
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try
            {
                if(result==null)
                {
                    Toast.makeText(activity,activity.getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Pops the current page before adding a new CommentsFragment for the same
                    // recipe.
                    activity.getSupportFragmentManager().popBackStack();
                    Fragment fragment = null;
                    fragment = new CommentsFragment();
                    final Bundle bundle= new Bundle();
                    bundle.putString("recipename","-");
                    // Always uses the first row's recipe id, whichever row was acted on. For
                    // example, recipeid ["88", "88"] reloads the comments of recipe 88.
                    bundle.putString("recipeid", recipeid[0]);
                    fragment.setArguments(bundle);


                    activity.getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_container, fragment, "reviews")
                            .addToBackStack("reviews")
                            .commit();
                }
            }
            catch(Exception e)
            {
            }

        }
    }
}
