/*
 * Renders a chat thread, choosing for each message between a sent and a received bubble layout and
 * between text and image content. getItemViewType compares a message's receiver_id with the id
 * given to the constructor: a match gives type 1 and the receive layout, and anything else gives
 * type 0 and the send layout, which onCreateViewHolder inflates. onBindViewHolder then switches
 * between the text block and the image block by messageType and fills in the timestamp, the
 * Glide-loaded avatar and the message text or image. The ViewHolder looks up the same ids in both
 * layouts.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brareto.realestateapp.Models.ChatModel
import com.brareto.realestateapp.R
import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The context is used for Glide requests, and id is the value a message's receiver_id must equal
 * for the message to be shown with the receive layout.
 */
class ChatAdapter(internal var context: Context, internal var messageModels: List<ChatModel>,internal var id:Int) :
    RecyclerView.Adapter<ChatAdapter.ViewHolder>() {
    internal var paramsMsg:LinearLayout.LayoutParams?=null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder

        // viewType comes from getItemViewType, so 0 means the send card and any other value means
        // the receive card.
        if (viewType == 0) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.card_chat_send, parent, false)
            holder = ViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.card_chat_recieve, parent, false)
            holder = ViewHolder(v)
        }

        return holder
    }

    /**
     * For example, with id 7, a message with receiver_id 7 returns 1, while a message with
     * receiver_id 3 returns 0.
     */
    override fun getItemViewType(position: Int): Int {
        val model = messageModels[position]

        // A null receiver_id falls through to type 0, the send layout.
        return if (model.receiver_id != null && model.receiver_id!! == id) {
            1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A "text" message shows the chat block, hides the image block, and puts message and
        // created into msg and date.
        if(messageModels[position].messageType
                .equals("text")){
            holder.chat.visibility=View.VISIBLE
            holder.image_lay.visibility=View.GONE
            holder.msg.setText(messageModels[position].message)
            holder.date.setText(messageModels[position].created)
            Glide.with(context).load(messageModels[position].avatar).into(holder.sender)
        }
        // For "file", the message field is used as the image source for Glide, and created goes
        // into time instead of date. A messageType matching neither string changes no views, so
        // the holder keeps whatever the previous bind set.
        if(messageModels[position].messageType
                .equals("file")){

            holder.chat.visibility=View.GONE
            holder.image_lay.visibility=View.VISIBLE
            holder.time.setText(messageModels[position].created)
            Glide.with(context).load(messageModels[position].avatar).into(holder.sender)
            Glide.with(context).load(messageModels[position].message).into(holder.image)
        }


    }


    /**
     * Returns one row per message, with no extra header or footer rows.
     */
    override fun getItemCount(): Int {
        return messageModels.size
    }

    /**
     * Both the send and receive layouts are bound through this one holder, so each must provide
     * every id looked up in init.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        internal var msg: TextView
        internal var date: TextView
         internal var sender: CircleImageView
        internal var image_lay: RelativeLayout
        internal var chat: LinearLayout
        internal var image: ImageView
        internal var time: TextView

        init {
            msg = itemView.findViewById(R.id.tv_name)
            date = itemView.findViewById(R.id.tv_date)
            sender = itemView.findViewById(R.id.sender)
            chat = itemView.findViewById(R.id.caht)
            image_lay = itemView.findViewById(R.id.image_lay)
            image = itemView.findViewById(R.id.image)
            time = itemView.findViewById(R.id.time)
        }
    }
}
