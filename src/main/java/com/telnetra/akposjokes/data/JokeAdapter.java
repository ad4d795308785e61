/*
 * Binds JokeData items to rows inflated from the joke_item layout. The constructor copies the
 * given items into a private list, add appends to it, and getView reads each row's item from it by
 * position. A ViewHolder stored as each row's tag lets recycled rows reuse their looked-up text
 * views.
 */
package com.telnetra.akposjokes.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telnetra.akposjokes.R;

import java.util.ArrayList;

import org.holoeverywhere.widget.TextView;

public class JokeAdapter extends ArrayAdapter<JokeData> {

	private Context activity;
	/**
	 * Private copy that getView reads, kept apart from the list handed to the superclass.
	 */
	private ArrayList<JokeData> objects = new ArrayList<JokeData>();
	
	public JokeAdapter(Context context, int textViewResourceId,
			ArrayList<JokeData> objects) {
		super(context, textViewResourceId, objects);
		this.objects.addAll(objects);
		this.activity = context;
	}
	
	
	/**
	 * Logs the item's id, then appends only to the private list.
	 */
	public void add(JokeData so) {
	    Log.v("AddView", so.getJokeID());
	    objects.add(so);
	}
	 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        ViewHolder holder;

        // Only a fresh row is inflated and searched for its four text views; a recycled row gets
        // its holder back from the tag.
        if (null == v) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.joke_item, null);

            holder = new ViewHolder();
            holder.jokeTitle = (TextView) v.findViewById(R.id.jokeTitle);
            holder.jokeText = (TextView) v.findViewById(R.id.jokeText);
            holder.jokeAuthor = (TextView) v.findViewById(R.id.jokeAuthor);
            holder.jokeDate = (TextView) v.findViewById(R.id.jokeDate);
            
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        

        JokeData joke = objects.get(position);

        // Each view is set only if the layout supplied it, so a missing id just skips that field.
        if (null != holder.jokeTitle) {
        	holder.jokeTitle.setText(joke.getJokeTitle());
        }
        
        if (null != holder.jokeText) {
        	holder.jokeText.setText(joke.getJokeText());
        }
        
        if (null != holder.jokeAuthor) {
        	holder.jokeAuthor.setText(joke.getJokeAuthor());
        }
        
        if (null != holder.jokeDate) {
        	holder.jokeDate.setText(joke.getJokeDate());
        }
                 
        
        
        return v;
	}
	
	public static class ViewHolder {
        public TextView jokeTitle;
        public TextView jokeText;
        public TextView jokeAuthor;
        public TextView jokeDate;

    }

}
