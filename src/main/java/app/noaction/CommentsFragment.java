/*
 * Lists comment entries, each with a duress code and text, fetched for the site number held in
 * AppState. onCreateView wires the list view to an adapter over the shared comments list and then
 * calls loadComments, which sends the request built by RequestBuilder and shows the progress view.
 * The answer arrives in onResponse, which hands a successful response to parseComments. That
 * method refills the same list from the JSON, switches between the list and the empty-state text,
 * and notifies the adapter. A failed call whose message starts with the invalid-session text opens
 * LoginActivity instead of filling the list.
 */
package app.noaction;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calmetec.rrms.R;
import com.calmetec.rrms.LoginActivity;

public class CommentsFragment extends RequestFragment
{
	private View progressView;
	ListView listView;

	RequestBuilder api = RequestBuilder
			.getInstance();

	private int selectedIndex = 0;
	
	// data adapter for comment data
	private CommentAdapter commentAdapter;
	/**
	 * Same list object the adapter holds, so clearing and adding here changes what the list shows
	 * once notifyDataSetChanged runs. It is created in onCreateView, so loadComments and
	 * parseComments rely on that having run first.
	 */
	private ArrayList comments;
	TextView emptyView;	// used when data list is empty

	private void loadComments()
	{
		// Hides both the list and the empty-state text while the request is in flight;
		// parseComments later makes exactly one of them visible again.
		listView.setVisibility(View.GONE);
		emptyView.setVisibility( View.GONE );
		
		// build the request for the current device
		AppState appState = AppState.getInstance();

		// Site number from AppState as a decimal string, e.g. 42 becomes "42".
		String siteNum = Integer.toString(appState
				.getSiteNum());

		ServiceRequest2 request = api
				.siteDuressCodeListStages(siteNum);
		PostTask task = new PostTask();
		// PostTask receives the request's json and url. Progress is shown once the task has
		// started.
		task.execute(request.json, request.url);

		showProgress();
	}

	// build comments list from the JSON response
	private void parseComments( JSONObject jsonResponse )
	{
		// clear existing comments
		comments.clear();
		
		// grab data string object
		JSONObject jsonData = null;
		// The payload arrives as a JSON string under "d" and is parsed a second time into an
		// object. If either step fails, a toast shows the error and the method returns before any
		// visibility change, so the list and empty text both stay hidden.
		try
		{
			String jsonStr = jsonResponse.getString( "d" );
			jsonData = new JSONObject( jsonStr );
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
			Toast.makeText(getActivity(), "Error: "+e1.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		
		// get status string
		JSONArray jsonResultSet;
		try
		{
			Boolean successStatus = jsonData.getBoolean( "Success" );
			String msg = jsonData.getString( "ErrorMessage" );

			String firstPart="";
			// firstPart stays empty unless the message is longer than 29 characters. It then holds
			// the first 28, which is the length of "UserMessage: Invalid Session", so a message
			// like "UserMessage: Invalid Session (expired)" matches.
			if( msg.length() > 29 ) { firstPart = msg.substring(0, 28); }
			
			if( successStatus == false && firstPart.matches( "UserMessage: Invalid Session"))
			{
			    // The login screen opens as a new, cleared task; the list stays empty, so the
			    // empty-state text is shown below.
			    Intent intent = new Intent(getActivity(), LoginActivity.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);
			}
			else
			{
				jsonResultSet = jsonData.getJSONArray( "ResultSet" );

				int resultCount = jsonResultSet.length();
				if( resultCount > 0 )
				{
					// loop through received comments
					for( int i=0; i<resultCount; i++ )
					{
						CommentItem comment = new CommentItem();
						String duressCode;
						String commentText;
					
						JSONObject jsonCommObj = jsonResultSet.getJSONObject( i );
						
						// parse comment attributes
						commentText = jsonCommObj.getString( "Comment" );
						
						// ensure we convert 'null' or empty string to null
						commentText = JsonDates.trimToNull(commentText);
						
						// trimToNull turns blank text or the literal "null" into null; the adapter
						// then shows an empty string for that field.
						duressCode = JsonDates.trimToNull(jsonCommObj.getString( "DuressCode" ));
						comment.setDuressCode(duressCode);
						comment.setComment(commentText);
						
						// add to displayed comment list
						comments.add(comment);
					}
				}
			}
		} catch (JSONException e) { e.printStackTrace(); }
				
		// check if we received any comments to display
		if( comments.isEmpty())
		{
		    // Reached with no entries, e.g. after an invalid session or a JSON error before the
		    // first entry.
		    listView.setVisibility(View.GONE);
		    emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
		    // Entries parsed before a JSON error in the loop are still kept and displayed.
		    listView.setVisibility(View.VISIBLE);
		    emptyView.setVisibility(View.GONE);
		}

		hideProgress();
		
		// update data being displayed in list
		commentAdapter.notifyDataSetChanged();
	}

	private void hideProgress()
	{
		progressView.setVisibility( View.GONE );
	}
	
	private void showProgress()
	{
		progressView.setVisibility( View.VISIBLE );
	}
	
	@Override
	protected void onResponse(JSONObject jsonResponse, Boolean requestSuccess, String errorMsg)
	{
		// Hidden first so the spinner also disappears when the request failed and parseComments
		// never runs.
		hideProgress();
		
		if( requestSuccess )
		{
			parseComments( jsonResponse );
		}
		else
		{
			Toast.makeText(getActivity(), "Error: "+errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_comments, container, false);
		
		// find reference to UI elements
		progressView = view.findViewById(R.id.progressComments);
		listView = (ListView) view.findViewById(R.id.list_comments);
	
	    emptyView = (TextView) view.findViewById( R.id.empty_list_view_comments );
	
		comments = new ArrayList();
		commentAdapter = new CommentAdapter(getActivity(), R.layout.item_comment, comments);
		listView.setAdapter(commentAdapter);
	
		loadComments();

		return view;
	}

	/**
	 * Array adapter whose items field is the same list given to the superclass, so each position
	 * indexes an entry that parseComments added.
	 */
	private class CommentAdapter extends ArrayAdapter
	{
		private ArrayList items;

		public CommentAdapter(Context context, int textViewResourceId, ArrayList objects)
		{
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// Reuses a recycled row view when one is passed in and inflates item_comment only when
			// convertView is null.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate( R.layout.item_comment, null);
			}
			
			CommentItem item = (CommentItem) items.get(position);
			if (item != null)
			{
				TextView duressView = (TextView) v.findViewById( R.id.duressCodeText );
				TextView commentView = (TextView) v.findViewById( R.id.comment );
				String displayStr = "";

				if( duressView != null )
				{
					String duressCode = item.getDuressCode();
					// Prefixing a space and trimming yields the trimmed code, e.g. " A1 " gives
					// "A1"; a null code shows as an empty string.
					if( duressCode != null ) { displayStr = (" " + duressCode).trim(); }
				}
				duressView.setText( displayStr );
				
				displayStr = "";
				if( commentView != null )
				{
					String comment = item.getComment();
					// Same rule for the comment text: null gives an empty string, otherwise the
					// trimmed text.
					if( comment != null ) { displayStr = " "+comment; }
					displayStr = displayStr.trim();
				}
				commentView.setText( displayStr );
			}
			
			return v;
		}
	}

}
