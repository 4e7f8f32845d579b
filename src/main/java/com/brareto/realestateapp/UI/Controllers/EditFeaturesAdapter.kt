/*
 * Builds one row per FeaturesModel on the estate edit screen, creating the row's widgets in code
 * each time it is bound. The model's type picks them: a field with a label for number, text and
 * select, a switch with a label, or a label over a radio group; any other type adds no widget.
 * Each widget is filled from the model and writes changes straight back into that same model
 * object in data. The screen therefore reads the answers from its own list afterwards.
 */
package com.brareto.realestateapp.UI.Controllers

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.brareto.realestateapp.Base.ParentRecyclerAdapter
import com.brareto.realestateapp.Base.ParentRecyclerViewHolder
import com.brareto.realestateapp.Models.FeaturesModel
import com.brareto.realestateapp.R

/**
 * The edit-screen twin of FeatureAdapter: builds the same widget per model.type, pre-filled from
 * the server's value, and writes answers into model.value (the field the edit request sends).
 * A select row shows value_id, the chosen option's name.
 */
class EditFeaturesAdapter(context: Context, data: MutableList<FeaturesModel>, layoutId: Int) : ParentRecyclerAdapter<FeaturesModel>(context, data, layoutId) {

    /**
     * The tint given to every radio button built below.
     */
    var myColorStateList = ColorStateList(arrayOf(intArrayOf(mcontext.resources.getColor(R.color.colorPrimaryDark))),
            intArrayOf(mcontext.resources.getColor(R.color.colorPrimaryDark)))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        val view: View = LayoutInflater.from(mcontext).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {
        val viewHolder: ViewHolder = holder as ViewHolder
        // model is the object held in the owner's list, so the listeners below change what the
        // owner sends.
        val model = data[position]
        // notifyItemChanged rebinds a row after an option is chosen, so the old widgets go first.
        viewHolder.layout.removeAllViews()

        // New params objects are made on every bind, because a params object cannot be shared
        // across rows once it is attached to a view.
        val layParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val relParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val linParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        relParams.setMargins(0, 5, 0, 5)
        layParams.setMargins(0, 50, 0, 0)
        linParams.setMargins(7, 0, 7, 0)
        // Every widget and label built here uses this font; !! throws if the font cannot be
        // loaded.
        val typeface = ResourcesCompat.getFont(mcontext, R.font.cairo_regular)!!

        if (model.type.equals("number") || model.type.equals("text") || model.type.equals("select")) {
            val layout = RelativeLayout(mcontext)
            layout.layoutParams = relParams
            // A select row only displays the chosen option; the row click opens the options.
            val field = if (model.type.equals("select")) TextView(mcontext) else EditText(mcontext)
            // The feature id becomes the view id, so a null feature_id throws here.
            field.id = model.feature_id!!
            field.background = mcontext.resources.getDrawable(R.drawable.white_blue_shape)
            field.setTextColor(mcontext.resources.getColor(R.color.colorPrimary))
            field.setPadding(10, 15, 10, 10)
            field.textSize = 12f
            field.typeface = typeface
            field.layoutParams = layParams
            if (field is EditText) {
                field.inputType = if (model.type.equals("number")) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
                // The text is set before the watcher is attached, so filling it in does not write
                // back into the model.
                field.setText(model.value)
                field.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Each change overwrites value with the whole text, e.g. typing 1, 2, 0
                        // leaves "120".
                        model.value = s.toString()
                    }
                })
            } else {
                // A select field is read-only here. Its text changes only when value_id is updated
                // and the row is bound again.
                field.text = model.value_id
            }
            layout.addView(field)
            relParams.addRule(RelativeLayout.ABOVE, field.id)
            layout.addView(label(model.name, typeface, linParams))
            viewHolder.layout.addView(layout)
        } else if (model.type.equals("switch")) {
            val layout = LinearLayout(mcontext)
            layout.layoutParams = layParams
            layout.orientation = LinearLayout.HORIZONTAL
            layout.background = mcontext.resources.getDrawable(R.drawable.white_blue_shape)
            layout.setPadding(10, 10, 10, 10)
            val switch = Switch(mcontext)
            switch.id = model.feature_id!!
            // Only the exact string "1" turns the switch on; null or any other text leaves it off.
            switch.isChecked = model.value.equals("1")
            layout.addView(switch)
            val textView = label(model.name, typeface, linParams)
            // A fixed label width in pixels beside the switch.
            textView.width = 300
            layout.addView(textView)
            viewHolder.layout.addView(layout)
            // "1" while on, "" while off, as FeatureAdapter does with value_id.
            switch.setOnCheckedChangeListener { _, isChecked ->
                model.value = if (isChecked) "1" else ""
            }
        } else if (model.type.equals("radio")) {
            viewHolder.layout.addView(label(model.name, typeface, linParams))
            val radioGroup = RadioGroup(mcontext)
            radioGroup.layoutParams = layParams
            radioGroup.orientation = LinearLayout.VERTICAL
            radioGroup.background = mcontext.resources.getDrawable(R.drawable.white_blue_shape)
            radioGroup.setPadding(10, 10, 10, 10)
            // A radio feature must carry options: !! throws on null, and an empty list gives an
            // empty group.
            for (option in model.options!!) {
                val radioButton = RadioButton(mcontext)
                // Option ids become view ids, which lets RadioGroup tell its buttons apart and
                // uncheck the others.
                radioButton.id = option.id!!
                radioButton.typeface = typeface
                radioButton.buttonTintList = myColorStateList
                radioButton.text = option.name
                radioButton.textSize = 12f
                // The saved answer is the option id.
                radioButton.isChecked = option.id.toString() == model.value
                radioGroup.addView(radioButton)
                // The listener is attached after isChecked is set, so checking the saved answer
                // does not fire it.
                radioButton.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // Picking the option with id 7 stores "7".
                        model.value = option.id.toString()
                    } else if (model.value == option.id.toString()) {
                        model.value = ""
                    }
                }
            }
            viewHolder.layout.addView(radioGroup)
        }

        // The row root is R.id.layout, which the screen checks for.
        viewHolder.itemView.setOnClickListener {
            // Both callbacks receive the tapped row view and the position captured at bind time,
            // onItemClick first.
            onItemClickListener.onItemClick(it, position)
            onItemClickListener.onTextChanged(it, position)
        }
    }

    /**
     * Builds a feature-name label in the shared style; one params object serves every label of a
     * bind.
     */
    private fun label(name: String?, typeface: Typeface, params: LinearLayout.LayoutParams): TextView {
        val text = TextView(mcontext)
        text.text = name
        text.typeface = typeface
        text.textSize = 12f
        text.setTextColor(mcontext.resources.getColor(R.color.colorPrimaryDark))
        text.background = mcontext.resources.getDrawable(R.drawable.white_background)
        text.setPadding(3, 3, 3, 3)
        text.layoutParams = params
        return text
    }

    inner class ViewHolder(itemView: View) : ParentRecyclerViewHolder(itemView) {
        /**
         * The row's container, which onBindViewHolder clears and refills on every bind.
         */
        internal var layout = itemView.findViewById<LinearLayout>(R.id.layout)
    }
}
