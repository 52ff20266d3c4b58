/*
 * Turns a list of Game objects into rows for a list view. Each row is inflated from item_game, and
 * its name and description fields are filled from the game at that position; a view the list hands
 * back is reused instead of inflated again.
 */
package com.fendano.mrbullet.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendano.mrbullet.R;

import java.util.ArrayList;

/**
 * Lists the games given to it, a row each with the game's name and description.
 */
public class AdapterGame extends ArrayAdapter<Game> {

    public AdapterGame(Context context, ArrayList<Game> games) {
        // The resource id 0 is passed because getView inflates item_game itself and never falls
        // back to ArrayAdapter's own row view.
        super(context, 0, games);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_game, parent, false);
        }
        Game game = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(game.getName());
        ((TextView) convertView.findViewById(R.id.description)).setText(game.getDescription());
        return convertView;
    }
}
