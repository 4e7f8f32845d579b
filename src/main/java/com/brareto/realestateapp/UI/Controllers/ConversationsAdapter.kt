/*
 * Lists chat conversations, one row per model, showing the username, avatar, date and a message
 * preview. onCreateViewHolder inflates the given layout into a ViewHolder. onBindViewHolder fills
 * that holder from the data list and wires the whole row to the inherited item click listener,
 * passing the row's position so the caller can open that conversation.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.ChatsModel
import com.brareto.realestateapp.R
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

class ConversationsAdapter(context: Context, data: MutableList<ChatsModel>, layoutId: Int) :
    ParentRecyclerAdapter<ChatsModel>(context, data, layoutId) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view = LayoutInflater.from(mcontext).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }
    var TextView.textColor :Int
        get() = currentTextColor
        set(v) {
            setTextColor(v)
        }
    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val myHolder = holder as ViewHolder
        val model = data[position]
        myHolder.name.text  = model.username


        // file messages show no preview text
        if (model.messageType == "file"){
            // Set explicitly so a recycled row does not keep an earlier row's preview.
            myHolder.message.text = ""
        }else{
            // Any other message type must carry a non-null message, or the !! throws here.
            myHolder.message.text = model.message!!
        }
        // Glide loads the avatar into the round image view, replacing whatever a recycled row
        // showed.
        Glide.with(mcontext).load(model.avatar)
            .into(myHolder.image)

        myHolder.time.text  = model.date

        // The listener receives the tapped view and the position this row was bound at.
        myHolder.itemView.setOnClickListener { view ->
            onItemClickListener.onItemClick(view,position)
        }
    }



    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {

        internal var image : CircleImageView = itemView.findViewById(R.id.image)
        internal var name : TextView   = itemView.findViewById(R.id.name)
        internal var message : TextView   = itemView.findViewById(R.id.message)
        internal var time : TextView   = itemView.findViewById(R.id.time)
        internal var lay : LinearLayout = itemView.findViewById(R.id.lay)


    }

}
