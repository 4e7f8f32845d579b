/*
 * Shows a list of bank accounts, one row per BanksModel, with the data list, context and row
 * layout id passed up to ParentRecyclerAdapter. onCreateViewHolder inflates that layout and wraps
 * it in a ViewHolder that finds the four text views and the image view once per row.
 * onBindViewHolder then fills those views from the model at the bound position, loads the bank
 * image with Glide and plays a short fall-down animation on the row.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.BanksModel
import com.brareto.realestateapp.R
import com.bumptech.glide.Glide

class BanksAdapter(context: Context, data: MutableList<BanksModel>, layoutId: Int) : ParentRecyclerAdapter<BanksModel>(context, data, layoutId)  {


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        // Passing the parent with attachToRoot false lets the row's XML layout params apply, while
        // RecyclerView attaches the view itself.
        val view = LayoutInflater.from(mcontext).inflate(layoutId, viewGroup, false)
        return ViewHolder(view)
    }

    var TextView.textColor: Int
        get() = getCurrentTextColor()
        set(v) = setTextColor(v)


    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val bankModel: BanksModel = data.get(position)
        // Each value gets two leading spaces so the text sits slightly in from the view's edge,
        // and iban_number is shown in the view called iban_name.
        viewHolder.bank_name.setText("  "+bankModel.bank_name)
        viewHolder.account_name.setText("  "+bankModel.account_name)
        viewHolder.account_number.setText("  "+bankModel.account_number)
        viewHolder.iban_name.setText("  "+bankModel.iban_number)
        // Glide loads the image without blocking the UI thread, and with(mcontext) ties the
        // request to that context's lifecycle.
        Glide.with(mcontext).load(bankModel.image).into(viewHolder.image)

        //add fall-down animation to item
        val animation = AnimationUtils.loadAnimation(mcontext, R.anim.item_animation_fall_down)

        // This value in milliseconds replaces whatever duration the animation resource declares.
        animation.duration = 250//set duration

        // Binding runs again whenever a recycled row scrolls back into view, so the animation
        // replays then, not only on first display.
        viewHolder.itemView.startAnimation(animation)//set animation to item
    }




    /**
     * Holding the looked-up views here means binding reuses them instead of calling findViewById
     * on every bind.
     */
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {

         internal var bank_name: TextView
         internal var account_name: TextView
         internal var account_number: TextView
         internal var iban_name: TextView
         internal var image: ImageView


        init {
            bank_name = itemView.findViewById(R.id.bank_name)
            account_name = itemView.findViewById(R.id.account_name)
            account_number = itemView.findViewById(R.id.account_number)
            iban_name = itemView.findViewById(R.id.iban_name)
            image = itemView.findViewById(R.id.image)
        }
    }
}
