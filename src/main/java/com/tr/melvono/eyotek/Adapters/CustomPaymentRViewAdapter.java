/*
 * Binds payment records to animated RecyclerView rows built from the payment placeholder layout.
 * Amounts are formatted to two decimals, and the debt is coloured red when it is overdue and
 * unsettled. The base class supplies the context used for inflating, the typeface tf applied to
 * every text in the holder, and setAnimation, called at the end of each bind. Each map must hold
 * "debt" and "gotsum" as numbers and "term" as a dot-separated day, month and four-digit year.
 */
package com.tr.melvono.eyotek.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomPaymentRViewAdapter extends ViewHolderAnimator<CustomPaymentRViewAdapter.PaymentHolder> {
    List<HashMap<String, String>> aList = new ArrayList<>();
    /**
     * One shared formatter parses every row's "term" with a two-digit day and month and a
     * four-digit year separated by dots.
     */
    final static SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

    public CustomPaymentRViewAdapter(List<HashMap<String, String>> data, Context context) {
        super(context);
        this.aList = data;
    }

    @Override
    public PaymentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.payment_placeholder, parent, false);
        PaymentHolder dataObjectHolder = new PaymentHolder(v);
        return dataObjectHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(PaymentHolder holder, int position) {
        // Both amounts are parsed before anything is shown. Double.parseDouble throws on a missing
        // or non-numeric value, so every map needs numeric "debt" and "gotsum" strings.
        double debt    = Double.parseDouble(aList.get(position).get("debt"));
        double gotsum = Double.parseDouble(aList.get(position).get("gotsum"));

        try {
            // The debt turns red only when the received sum differs from the debt and the term is
            // before now. For example, debt 100 with gotsum 40 and a past term is red, while an
            // equal gotsum or a future term stays black. An unparsable term only prints the
            // exception, leaving the colour unchanged.
            Date term = formatter.parse(aList.get(position).get("term"));
            if(gotsum != debt && term.before(Calendar.getInstance().getTime()))
                holder.debtText.setTextColor(Color.RED);
            else
                holder.debtText.setTextColor(Color.BLACK);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.descriptText.setText(aList.get(position).get("descript"));
        holder.termText.setText(aList.get(position).get("term"));
        // DecimalFormat(".00") always prints two decimals and needs no integer digit, so 1234.5
        // shows as "1234.50" and 0.5 as ".50".
        holder.gotsumText.setText(new DecimalFormat(".00").format(gotsum));
        holder.debtText.setText(new DecimalFormat(".00").format(debt));
        holder.dateText.setText(aList.get(position).get("date"));
        holder.grupExText.setText(aList.get(position).get("maliextra"));
        // The inherited setAnimation receives the row view and its position once all contents are
        // set.
        setAnimation(holder.itemView,position);
    }

    @Override
    public int getItemCount() {
        return aList.size();
    }

    /**
     * A non-static inner class, so its constructor can read the typeface field tf through the
     * enclosing adapter.
     */
    class PaymentHolder extends RecyclerView.ViewHolder{
        TextView descriptText, termText, dateText;
        TextView gotsumText, debtText, grupExText;
        
        public PaymentHolder(View itemView) {
            super(itemView);
            // Ids differ from field names: the term goes into classText, and "maliextra" into
            // maliTextView.
            termText     = (TextView) itemView.findViewById(R.id.classText);
            grupExText   = (TextView) itemView.findViewById(R.id.maliTextView);
            dateText     = (TextView) itemView.findViewById(R.id.startDateText);
            debtText     = (TextView) itemView.findViewById(R.id.debtTextView);
            gotsumText   = (TextView) itemView.findViewById(R.id.gotsumTextView);
            descriptText = (TextView) itemView.findViewById(R.id.descriptTextView);

            termText.setTypeface(tf);
            grupExText.setTypeface(tf);
            dateText.setTypeface(tf);
            debtText.setTypeface(tf);
            gotsumText.setTypeface(tf);
            descriptText.setTypeface(tf);
        }
    }
}
