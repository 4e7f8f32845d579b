/*
 * Opens a full-screen archive dialog on click and wires it to the review screen. It creates fresh
 * layout managers and adapters and stores them on review, so that ArchiveClickListener and the
 * photo picker result can update them, then attaches them to the dialog's two RecyclerViews. Next
 * it shows a progress dialog and starts an Archive request that only reads the current archive.
 * Finally it installs the save listener and shows the dialog.
 */
package com.brareto.realestateapp.UI.Activities.AddEstate

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Controllers.FilesAdapter
import com.brareto.realestateapp.UI.Controllers.UploadedAdapter

/**
 * ArchiveClickListener reads the review screen through this property to reach its adapters, picked
 * paths, IDs, language and token.
 */
class DialogOpenListener(val review: AdvertisementReview) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A new dialog and new adapters are built on every click, replacing those that review
        // holds from earlier opens.
        val dialog = Dialog(review.mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_archive)
        // After setContentView, which sets a dialog window back to wrap_content.
        dialog.window!!.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

        val archive = dialog.findViewById<EditText>(R.id.archive)
        val image = dialog.findViewById<ImageView>(R.id.image)
        val uploadedRecycler = dialog.findViewById<RecyclerView>(R.id.uploded)
        val imagesRecycler = dialog.findViewById<RecyclerView>(R.id.images)
        val save = dialog.findViewById<Button>(R.id.save)
        // Picked paths reach the review screen's imageBasePaths and uploadedAdapter through its
        // onActivityResult.
        image.setOnClickListener (PhotoPickClickListener(review))
        // Each RecyclerView gets its own manager, because a LayoutManager can be attached to only
        // one RecyclerView at a time.
        review.uplolinearLayoutManager = LinearLayoutManager(review.mContext, LinearLayoutManager.HORIZONTAL, false)
        review.imglinearLayoutManager = LinearLayoutManager(review.mContext, LinearLayoutManager.HORIZONTAL, false)
        // Starts empty and fills with picked paths.
        review.uploadedAdapter  = UploadedAdapter(review.mContext, ArrayList(), R.layout.recycler_images)
        // Starts from whatever list review.files holds, and is refilled later from the server's
        // response.
        review.imagesAdapter = FilesAdapter(review.mContext, review.files, R.layout.recycler_images)
        review.imagesAdapter.setOnItemClickListener(review)
        // The images view shows uploadedAdapter and the uploded view shows imagesAdapter, each
        // with the manager created for that adapter.
        imagesRecycler.layoutManager = review.uplolinearLayoutManager
        imagesRecycler.adapter = review.uploadedAdapter
        uploadedRecycler.layoutManager = review.imglinearLayoutManager
        uploadedRecycler.adapter = review.imagesAdapter

        review.showProgressDialog(review.getString(R.string.please_wait))
        // Both text and IDs are null, so this call only fetches the current archive.
        // ArchiveCallback fills the EditText and hides the progress dialog.
        Client.getClient()?.create(Service::class.java)?.Archive(review.lang.appLanguage, "Bearer "+ review.user.userData.token, review.id, null,null)
            ?.enqueue(ArchiveCallback(review, archive))
        // Gets this opener, from which it reads review, plus the EditText it sends and the dialog
        // it may dismiss.
        save.setOnClickListener (ArchiveClickListener(this, archive,dialog))
        // Shown after all wiring; the fetch runs asynchronously, so the archive text may arrive
        // after the dialog appears.
        dialog.show()
    }
}
