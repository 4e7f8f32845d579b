/*
 * Collects the details of a bank transfer, checks them and posts them to the server. Tapping the
 * date field opens a picker from today onward, and the chosen date is written back as
 * day-month-year text. Tapping send runs the field checks in order and calls sendData only when
 * none of them fails. sendData posts the fields with the user's bearer token. On a "1" result it
 * shows the server's message, opens SearchActivity and finishes this screen.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.app.DatePickerDialog
import android.content.Intent
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Network.Client
import com.brareto.realestateapp.Network.Service
import com.brareto.realestateapp.R
import com.brareto.realestateapp.UI.Activities.Main.SearchActivity
import com.brareto.realestateapp.Utils.CommonUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Calendar

class BankTransferActivity : ParentActivity() {

    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var bank_name:EditText
    lateinit var phone:EditText
    lateinit var amount:EditText
    lateinit var process:EditText
    lateinit var date:TextView
    lateinit var notes:EditText
    lateinit var send:Button
    override fun getLayoutResource(): Int {
        return R.layout.activity_bank_transfer
    }

    override fun initializeComponents() {
        back =findViewById(R.id.back)
        title = findViewById(R.id.title)
        bank_name = findViewById(R.id.bank_name)
        phone = findViewById(R.id.phone)
        amount = findViewById(R.id.amount)
        process = findViewById(R.id.process)
        date = findViewById(R.id.date)
        notes = findViewById(R.id.notes)
        send = findViewById(R.id.send)
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        title.text = getString(R.string.bank_transfer)
        // The picker opens on today's date, read from a fresh Calendar on each tap.
        date.setOnClickListener {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val datePickerDialog = DatePickerDialog(
                mContext,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                        // DatePicker months are zero-based, hence the +1; day 5 with month index 2
                        // becomes "5-3-" plus the year, with no zero padding.
                        date.text =
                            "$day-${month + 1}-$year"

                    }

                },
                year,
                month,
                day
            )
            // The earliest selectable moment is set one second before now, so today stays
            // selectable and earlier days are blocked.
            datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
            datePickerDialog.show()
        }
        send.setOnClickListener {
            // Each check is negated, so a true result counts as a failure, and && stops at that
            // first failure before the later checks run; notes is never checked and may be sent
            // empty.
            if (!CommonUtil.checkEditError(bank_name,getString(R.string.bank_name))
                && !CommonUtil.checkEditError(phone,getString(R.string.phone_number))
                && !CommonUtil.checkLength(phone,getString(R.string.phone_length),9)
                && !CommonUtil.checkEditError(amount,getString(R.string.transfer_amount))
                && !CommonUtil.checkEditError(process,getString(R.string.process_type))
                && !CommonUtil.checkTextError(date,getString(R.string.payment_time))

                ){
                sendData()
            }
        }
    }

   /**
    * Sends the raw text of every field, including the date in the picker's day-month-year form.
    */
   fun sendData(){
       showProgressDialog(getString(R.string.please_wait))
       // A space follows "Bearer", so the header reads "Bearer " plus the token; the null
       // assertion throws if the signed-in user has no token.
       val call: Call<TermsResponse>? = Client.getClient()?.create(Service::class.java)?.BankTransfer(lang.appLanguage,"Bearer "+user.userData.token!!,phone.text.toString(),amount.text.toString(),bank_name.text.toString(),
        process.text.toString(),date.text.toString(),notes.text.toString())

       call?.enqueue(object :Callback<TermsResponse>{
           override fun onResponse(call: Call<TermsResponse>, response: Response<TermsResponse>) {
               hideProgressDialog()
               // A response that is not successful only dismisses the dialog and leaves the form
               // as it is.
               if (response.isSuccessful){
                   if (response.body()?.value.equals("1")){
                       // The server's data string becomes the toast, and finish removes this form
                       // from the back stack so back does not return to it.
                       CommonUtil.makeToast(mContext,response.body()?.data!!)
                       startActivity(Intent(this@BankTransferActivity,SearchActivity::class.java))
                       finish()
                   }else{
                       CommonUtil.makeToast(mContext,response.body()?.msg!!)
                   }
               }
           }

           // Network or parsing failures hide the dialog and pass to handleException, and the
           // filled form stays in place for another try.
           override fun onFailure(call: Call<TermsResponse>, t: Throwable) {
               hideProgressDialog()
               CommonUtil.handleException(mContext,t)
               t.printStackTrace()
           }

       })
   }

}
