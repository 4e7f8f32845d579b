/*
 * After DelayedFeatureSearch1's delay, reads the featurAdapter row at position and may append it
 * as a Model to the activity's shared models list. It then calls getDatas with the whole list
 * serialized as JSON.
 */
package com.brareto.realestateapp.UI.Activities.Main

import com.brareto.realestateapp.Models.Model
import com.google.gson.Gson

internal class FeatureSearchTask1(private val parent: DelayedFeatureSearch1) : Runnable {
    override fun run() {
        // Rows whose value_id prints as an empty string add nothing, but getDatas below still
        // runs.
        if (parent.activity.featurAdapter.data[parent.position].value_id.toString() != ""
        )
            parent.activity.models.add(
                Model(
                    parent.activity.featurAdapter.data[parent.position].feature_id.toString(),
                    parent.activity.featurAdapter.data[parent.position].value_id,
                    parent.activity.featurAdapter.data[parent.position].type
                )
            )
        // models is never cleared here, so the JSON holds entries from earlier runs too, sent with
        // the category id, addr text and sel.
        parent.activity.getDatas(
            parent.activity.categoryModel.id,
            Gson().toJson(parent.activity.models),
            parent.activity.addr.text.toString(),
            parent.activity.sel
        )
    }
}
