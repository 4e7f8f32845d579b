/*
 * Builds each feature row's input widgets at bind time from the model's type, and writes the
 * user's answers back into that model so the data list holds the form's values. onCreateViewHolder
 * inflates the given layout and ViewHolder finds its inner LinearLayout. onBindViewHolder empties
 * that container, then builds a number or text field, a switch, a radio group or a read-only
 * select label, each with a caption, and attaches listeners that update value_id. The widget and
 * layout-parameter fields are shared by every row and are overwritten on each bind, so they point
 * only at the widgets of the latest bind.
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
import android.widget.GridLayout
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
 * Relies on mcontext, data, layoutId and onItemClickListener from ParentRecyclerAdapter; the
 * inflated row layout must contain a LinearLayout with id layout.
 */
class FeatureAdapter(context: Context, data: MutableList<FeaturesModel>, layoutId: Int) : ParentRecyclerAdapter<FeaturesModel>(context, data, layoutId) {
    /**
     * Reassigned on every bind. The listeners capture the local model rather than these fields, so
     * a later bind that replaces them does not redirect an earlier row's writes.
     */
    lateinit var edit: EditText
    lateinit var switch: Switch
    lateinit var radioButton: RadioButton
    lateinit var radioGroup: RadioGroup
    lateinit var linParams: LinearLayout.LayoutParams
    lateinit var relParams: RelativeLayout.LayoutParams
    lateinit var layParams: LinearLayout.LayoutParams
    lateinit var text: TextView
    lateinit var typeface: Typeface


    /**
     * The only color in the list is colorPrimaryDark, so every radio button is tinted with it; it
     * is built once per adapter from mcontext.
     */
    var myColorStateList = ColorStateList(arrayOf(intArrayOf(mcontext.resources.getColor(R.color.colorPrimaryDark))),
            intArrayOf(mcontext.resources.getColor(R.color.colorPrimaryDark)))

    /**
     * Reads currentTextColor and writes through setTextColor; being declared inside the class, it
     * is visible only here.
     */
    var TextView.textColor: Int
        get() = currentTextColor
        set(v) {
            setTextColor(v)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentRecyclerViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view: View = LayoutInflater.from(mcontext).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ParentRecyclerViewHolder, position: Int) {

        // onCreateViewHolder always returns this ViewHolder, so the cast holds for every row.
        val viewHolder: ViewHolder = holder as ViewHolder
        val model = data[position]
        // A recycled or rebound row still holds the widgets of its last bind, and the new ones show
        // the answer already in the model.
        viewHolder.layout.removeAllViews()

        // New parameter objects are made on every bind because addRule below mutates relParams and
        // each object is attached to a view; sharing one across rows would carry rules and margins
        // into other rows. Margins are in pixels: 50 above each field block, 5 above and below
        // relative blocks, and 7 on each side of captions.
        layParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        relParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        relParams.setMargins(0, 5, 0, 5)
        layParams.setMargins(0, 50, 0, 0)
        linParams.setMargins(7, 0, 7, 0)

        // The !! requires the bundled font to resolve; one Typeface serves all widgets of this
        // row.
        typeface = ResourcesCompat.getFont(mcontext, R.font.cairo_regular)!!
        // The type is compared exactly. A null or unlisted type matches no branch and leaves the
        // row empty after removeAllViews.
        if (model.type.equals("number")) {
            val layout = RelativeLayout(mcontext)
            layout.layoutParams = relParams
            edit = EditText(mcontext)
            // The view id comes from the feature so that the ABOVE rule can name this field; a
            // null feature_id throws here.
            edit.id = model.feature_id!!
            edit.background = mcontext.resources.getDrawable(R.drawable.white_blue_shape)
            edit.setTextColor(mcontext.resources.getColor(R.color.colorPrimary))
            edit.setPadding(10, 15, 10, 10)
            edit.inputType = InputType.TYPE_CLASS_NUMBER
            edit.textSize = 12f
            edit.typeface = typeface
            edit.layoutParams = layParams
            layout.addView(edit)
            relParams.addRule(RelativeLayout.ABOVE, edit.id)
            text = TextView(mcontext)
            text.text = model.name
            text.setTextColor(mcontext.resources.getColor(R.color.colorPrimaryDark))
            text.background = mcontext.resources.getDrawable(R.drawable.white_background)
            text.setPadding(3, 3, 3, 3)
            text.typeface = typeface
            text.textSize = 12f
            text.layoutParams = linParams
            layout.addView(text)
            viewHolder.layout.addView(layout)
            // The text is filled before the watcher is attached, so restoring the stored value
            // does not fire onTextChanged.
            edit.setText(model.value_id)
            edit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Stores the whole current text on every change. For example, typing 1 then 5
                    // leaves value_id "15", and clearing the field stores an empty string.
                    model.value_id = s.toString()
                }
            })
        } else if (model.type.equals("text")) {
            val layout = RelativeLayout(mcontext)
            layout.layoutParams = relParams
            edit = EditText(mcontext)
            edit.id = model.feature_id!!
            edit.background = mcontext.resources.getDrawable(R.drawable.white_blue_shape)
            edit.setTextColor(mcontext.resources.getColor(R.color.colorPrimary))
            edit.setPadding(10, 15, 10, 10)
            // Apart from this input type, the branch is built the same way as the number branch,
            // so any characters are accepted.
            edit.inputType = InputType.TYPE_CLASS_TEXT
            edit.textSize = 12f
            edit.typeface = typeface
            edit.layoutParams = layParams
            layout.addView(edit)
            relParams.addRule(RelativeLayout.ABOVE, edit.id)
            text = TextView(mcontext)
            text.text = model.name
            text.setTextColor(mcontext.resources.getColor(R.color.colorPrimaryDark))
            text.background = mcontext.resources.getDrawable(R.drawable.white_background)
            text.setPadding(3, 3, 3, 3)
            text.typeface = typeface
            text.textSize = 12f
            text.layoutParams = linParams
            layout.addView(text)
            viewHolder.layout.addView(layout)
            edit.setText(model.value_id)
            edit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    model.value_id = s.toString()
                }
            })
        } else if (model.type.equals("switch")) {
            val layout = LinearLayout(mcontext)
            layout.layoutParams = layParams
            layout.orientation = LinearLayout.HORIZONTAL
            layout.background = mcontext.resources.getDrawable(R.drawable.white_blue_shape)
            layout.setPadding(10, 10, 10, 10)
            switch = Switch(mcontext)
            switch.id = model.feature_id!!
            // Only the exact string "1" shows as on; null, empty or any other value shows as off.
            // This is set before the listener, so restoring the state writes nothing.
            switch.isChecked = model.value_id == "1"
            layout.addView(switch)
            viewHolder.layout.addView(layout)
            val textView = TextView(mcontext)
            // Fixed caption width in pixels.
            textView.width = 300
            textView.text = model.name
            textView.typeface = typeface
            textView.setTextColor(mcontext.resources.getColor(R.color.colorPrimaryDark))
            textView.background = mcontext.resources.getDrawable(R.drawable.white_background)
            textView.layoutParams = linParams
            layout.addView(textView)
            // Maps the switch back to the same encoding: on stores "1", and off stores an empty
            // string rather than null.
            switch.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    model.value_id = "1"
                } else {
                    model.value_id = ""
                }
            }
        } else if (model.type.equals("radio")) {
            // This caption goes directly into the row container above the group, not inside it.
            var textView = TextView(mcontext)
            textView.text = model.name
            textView.setTextColor(mcontext.resources.getColor(R.color.colorPrimaryDark))
            textView.background = mcontext.resources.getDrawable(R.drawable.white_background)
            textView.setPadding(3, 3, 3, 3)
            textView.layoutParams = linParams
            textView.typeface = typeface
            viewHolder.layout.addView(textView)
            radioGroup = RadioGroup(mcontext)
            radioGroup.layoutParams = layParams
            radioGroup.orientation = LinearLayout.VERTICAL
            radioGroup.weightSum = 2f
            radioGroup.background = mcontext.resources.getDrawable(R.drawable.white_blue_shape)
            radioGroup.setPadding(10, 10, 10, 10)
            val grid = GridLayout(mcontext)
            grid.columnCount = 2
            radioGroup.addView(grid)
            // options must be non-null for a radio feature. An empty list yields a group with no
            // buttons.
            for (i in 0 until model.options!!.size) {
                radioButton = RadioButton(mcontext)
                // Option ids become view ids so the RadioGroup can track which button is checked;
                // a null option id throws.
                radioButton.id = model.options?.get(i)?.id!!
                radioButton.typeface = typeface
                radioButton.buttonTintList = myColorStateList
                radioButton.text = model.options?.get(i)?.name
                radioButton.textSize = 12f
                // Checked when the option id's string equals value_id, for example option id 7
                // with value_id "7". This is set before the listener is attached, so it writes
                // nothing.
                radioButton.isChecked = model.options!![i].id.toString() == model.value_id
                radioGroup.addView(radioButton)
                // Each listener captures its own i, so it reads and writes only this button's
                // option.
                radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        // value_id stores the chosen option's id as a string. The group unchecks the
                        // previous button after the new one is checked, so an uncheck empties
                        // value_id only while it still holds this button's option.
                        model.value_id = model.options?.get(i)?.id!!.toString()
                    } else if (model.value_id == model.options?.get(i)?.id.toString()) {
                        model.value_id = ""
                    }
                }
            }
            viewHolder.layout.addView(radioGroup)
        } else if (model.type.equals("select")) {
            // Shows the stored display text model.value in a field-styled TextView. Nothing in
            // this branch edits it or writes value_id.
            val layout = RelativeLayout(mcontext)
            layout.layoutParams = relParams
            text = TextView(mcontext)
            text.id = model.feature_id!!
            text.background = mcontext.resources.getDrawable(R.drawable.white_blue_shape)
            text.setTextColor(mcontext.resources.getColor(R.color.colorPrimary))
            text.setPadding(10, 15, 10, 10)
            text.typeface = typeface
            text.textSize = 12f
            text.text = model.value
            text.layoutParams = layParams
            layout.addView(text)
            relParams.addRule(RelativeLayout.ABOVE, text.id)
            // text is reassigned to the caption, so after this bind the field refers to the
            // caption rather than the value view.
            text = TextView(mcontext)
            text.text = model.name
            text.typeface = typeface
            text.textSize = 12f
            text.setTextColor(mcontext.resources.getColor(R.color.colorPrimaryDark))
            text.background = mcontext.resources.getDrawable(R.drawable.white_background)
            text.setPadding(3, 3, 3, 3)
            text.layoutParams = linParams
            layout.addView(text)
            viewHolder.layout.addView(layout)
        }

        // A row click fires onItemClick and then onTextChanged, both with the clicked view and the
        // position passed to this bind.
        viewHolder.itemView.setOnClickListener {
            onItemClickListener.onItemClick(it, position)
            onItemClickListener.onTextChanged(it, position)
        }
    }

    inner class ViewHolder( itemView: View) : ParentRecyclerViewHolder(itemView) {
        /**
         * The container that is emptied and rebuilt on every bind.
         */
        internal var layout = itemView.findViewById<LinearLayout>(R.id.layout)

    }

}
