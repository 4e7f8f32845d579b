/*
 * Shows QuestionModel items as rows with a question and its answer. onCreateViewHolder inflates
 * the constructor's layout into the inner ViewHolder, which keeps both text views.
 * onBindViewHolder copies the two strings for the position into them. The rows register no click
 * handling.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.QuestionModel
import com.brareto.realestateapp.R

class QuestionAdapter(context: Context,  data: MutableList<QuestionModel>, layoutId: Int
) : ParentRecyclerAdapter<QuestionModel>(context, data, layoutId) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {

        val view = LayoutInflater.from(mcontext).inflate(layoutId, parent, false)
        return ViewHolder(view)

    }

    var TextView.textColor: Int
        get() = currentTextColor
        set(value) {
            setTextColor(value)
        }

    override fun onBindViewHolder(viewHolder: ParentRecyclerViewHolder, position: Int) {
        val holder = viewHolder as ViewHolder
        val questionModel = data.get(position)
        // The question is shown with a "--" prefix, so "Price?" appears as "--Price?".
        holder.question.setText("--"+questionModel.question)
        // The answer text is shown as stored.
        holder.answer.setText(questionModel.answer)

    }

    /**
     * Caches the question and answer views found in the inflated row.
     */
    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        internal var question: TextView
        internal var answer: TextView


        init {
            question = itemView.findViewById(R.id.question)
            answer = itemView.findViewById(R.id.answer)
        }
    }
}
