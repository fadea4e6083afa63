/*
 * Shows the participants of a meeting, all parsed from one string. Entries are separated by ';'
 * and each entry's fields by '|', as agent id, agent, role and place. setItems rebuilds the
 * participant list and attaches a new adapter to it. Each row shows "role di place" with the agent
 * below. Rows cannot be clicked. The constructor makes the list full width and wrap-content high,
 * with no dividers.
 */
package it.daldelin.worker.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.daldelin.worker.R;

import java.util.ArrayList;

public class MeetingPartecipantiListView extends ListView {

    private ArrayList<MeetingPartecipantiListView.Partecipante> listPartecipanti;
    private MeetingPartecipantiListView.AdapterPartecipante mAdapter;

    public MeetingPartecipantiListView(final Context context) {
        super(context);

        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setDivider(null);
    }

    /**
     * Requires a non-null string; the adapter is replaced only when parsing produced at least one
     * participant.
     */
    public void setItems(String partecipanti) {

        listPartecipanti = new ArrayList<Partecipante>();



        crateArrayPartecipanti(partecipanti);

        if (listPartecipanti.size() > 0) {

            mAdapter = new AdapterPartecipante(getContext(), R.layout.layout_item_partecipante_meeting, listPartecipanti);
            setAdapter(mAdapter);

            invalidate();
        }
    }


    private void crateArrayPartecipanti(String partecipanti) {

        // Each ';'-separated entry becomes one participant, kept in order, duplicates included.
        String[] entries =  partecipanti.split(";");

        for (String s: entries) {

            MeetingPartecipantiListView.Partecipante p = new Partecipante(s);
            listPartecipanti.add(p);
        }
    }

    public class Partecipante {

        private String idAgente;
        private String agente;
        private String ruolo;
        private String luogo;

        public Partecipante (String partecipante) {

            // split takes a regex, so '|' is escaped. Each entry needs at least four fields, or
            // indexing past the array throws ArrayIndexOutOfBoundsException. For example
            // "7|Name|Role|Place" gives idAgente "7", agente "Name", ruolo "Role" and luogo
            // "Place".
            this.idAgente = partecipante.split("\\|")[0];
            this.agente = partecipante.split("\\|")[1];
            this.ruolo = partecipante.split("\\|")[2];
            this.luogo = partecipante.split("\\|")[3];
        }
    }

    private class AdapterPartecipante extends ArrayAdapter<Partecipante> {

        private ArrayList<Partecipante> partecipanti;
        private Context context;
        private int layoutResourceId;

        public AdapterPartecipante(final Context context, final int textViewResourceId, final ArrayList<Partecipante> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.layoutResourceId = textViewResourceId;
            this.partecipanti = objects;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View row = convertView;
            final MeetingPartecipantiListView.AdapterPartecipante.PartecipanteViewHolder holder;
            final Partecipante partecipanteCorrente = partecipanti.get(position);


            if (row == null) {
                // The cast needs the adapter's context, taken from this view's getContext(), to be
                // an Activity, otherwise it throws ClassCastException.
                final LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                row = layoutInflater.inflate(layoutResourceId, parent, false);

                holder = new MeetingPartecipantiListView.AdapterPartecipante.PartecipanteViewHolder(row);

                row.setTag(holder);

            } else {
                // A recycled row carries the holder that was stored in its tag when the row was
                // first inflated.
                holder = (MeetingPartecipantiListView.AdapterPartecipante.PartecipanteViewHolder) row.getTag();
            }

            if (partecipanteCorrente != null){

                // Builds the title as role, " di ", place, so the example entry shows "Role di
                // Place" with "Name" on the second line.
                holder.title.setText(partecipanteCorrente.ruolo + " di " + partecipanteCorrente.luogo);
                holder.subTitle.setText(partecipanteCorrente.agente);
            }

            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes every row non-clickable and non-selectable.
            return false;
        }

        private class PartecipanteViewHolder {

            TextView title;
            TextView subTitle;

            public PartecipanteViewHolder(final View v) {
                title = (TextView) v.findViewById(android.R.id.text1);
                subTitle = (TextView) v.findViewById(android.R.id.text2);
            }
        }
    }
}
