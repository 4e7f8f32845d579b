/*
 * Declares the Retrofit client contract for the real-estate backend. Each method maps one POST
 * path, relative to the base URL of the Retrofit instance that builds it, to a Call whose body is
 * parsed into one of the Models response types. Nothing is sent until the caller executes or
 * enqueues the returned Call. Requests use one of three encodings: form fields, query parameters,
 * or multipart parts. Almost every method sends the language as a "lang" header. Signed-in calls
 * send the token as an "Authorization" header. The conversation-messages overload of Conversation
 * is the exception: it sends lang as a query parameter.
 */
package com.brareto.realestateapp.Network

import com.brareto.realestateapp.Models.AddEstateResponse
import com.brareto.realestateapp.Models.ArchiveResponse
import com.brareto.realestateapp.Models.BanksResponse
import com.brareto.realestateapp.Models.BaseResponse
import com.brareto.realestateapp.Models.ChatResponse
import com.brareto.realestateapp.Models.ChatsResponse
import com.brareto.realestateapp.Models.CommentsResponse
import com.brareto.realestateapp.Models.ContactResponse
import com.brareto.realestateapp.Models.ContrastResponse
import com.brareto.realestateapp.Models.ConversationIdResponse
import com.brareto.realestateapp.Models.EditEstateResponse
import com.brareto.realestateapp.Models.EstateDetailsResponse
import com.brareto.realestateapp.Models.FeatureResponse
import com.brareto.realestateapp.Models.FeesResponse
import com.brareto.realestateapp.Models.FilterResponse
import com.brareto.realestateapp.Models.HomeResponse
import com.brareto.realestateapp.Models.InterstesResponse
import com.brareto.realestateapp.Models.ListResponse
import com.brareto.realestateapp.Models.MyEstatesResponse
import com.brareto.realestateapp.Models.OrdersResponse
import com.brareto.realestateapp.Models.QuestionResponse
import com.brareto.realestateapp.Models.RequestDetailsResponse
import com.brareto.realestateapp.Models.SendChatResponse
import com.brareto.realestateapp.Models.ServicesResponse
import com.brareto.realestateapp.Models.TermsResponse
import com.brareto.realestateapp.Models.UserResponse
import com.brareto.realestateapp.Models.WebResponse

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface Service {
    @POST("countries")
    fun getCountries(@Header("lang") lang: String?): Call<ListResponse>

    //sign in
    @FormUrlEncoded
    @POST("sign-in")
    fun Login(
        @Field("phone") phone: String?, @Field("password") pass: String?,
        @Field("device_id") deviceId: String?,
        @Field("device_type") device: String?,
        @Field("mac_address") mac_address_id: String?,
        @Header("lang") lang: String?
    ): Call<UserResponse>

    //signup
    @FormUrlEncoded
    @POST("sign-up")
    fun SignUp(
        @Field("name") Name: String?, @Field("phone") phone: String?,
        @Field("email") email: String?,
        @Field("country_id") countryId: Int,
        @Field("password") pass: String?,
        @Field("device_id") deviceId: String?,
        @Field("device_type") device: String?,
        @Field("mac_address") mac_address_id: String?,
        @Header("lang") lang: String?
    ): Call<UserResponse>

    //check my code

    @FormUrlEncoded
    @POST("check-code")
    fun CheckCode(
        @Header("Authorization") token: String?, @Field("code") Code: String?,
        @Header("lang") lang: String?
    ): Call<UserResponse>

    //Resend code
    @POST("resend-code")
    fun Resend(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String?
    ): Call<UserResponse>

    //Forgot password
    @FormUrlEncoded
    @POST("forget-password")
    fun ForGot(
        @Field("phone") phone: String?,
        @Header("lang") lang: String?
    ): Call<UserResponse>

    //Update password
    @FormUrlEncoded
    @POST("update-password")
    fun NewPass(
        @Header("Authorization") token: String?,
        @Field("password") pass: String?, @Field("code") code: String?,
        @Header("lang") lang: String?
    ): Call<UserResponse>

    //logout
    @POST("log-out")
    fun logOut(
        @Header("Authorization") token: String?,
        @Query("device_id") deviceId: String?,
        @Query("device_type") deviceType: String?,
        @Query("mac_address") macAddress: String?,
        @Header("lang") lang: String?
    ): Call<TermsResponse>

    //About us ,commission terms
    @POST("about")
    fun AboutApp(@Header("lang") lang: String?): Call<TermsResponse>

    //commission terms
    @POST("marketing-agreement")
    fun Marketing(@Header("lang") lang: String?): Call<TermsResponse>

    // cities
    @POST("cities")
    fun getCities(@Header("lang") lang: String?): Call<ListResponse>

    // categories
    @POST("categories")
    fun Category(@Header("lang") lang: String?): Call<ListResponse>

    // home
    @POST("home")
    fun Home(
        @Header("lang") lang: String?,
        @Query("estate_type") estateType: String?,
        @Query("lat") latitude: String?,
        @Query("lng") longitude: String?,
        @Query("category_id") category: Int?,
        @Query("sort") sort: String?
    ): Call<HomeResponse>
    /**
     * Orders posts to the same "home" path with the same six parameters as Home. The only
     * difference is that the reply is parsed into OrdersResponse instead of HomeResponse. The
     * caller picks the method by which shape it wants to read from that reply.
     */
    @POST("home")
    fun Orders(
        @Header("lang") lang: String?,
        @Query("estate_type") estateType: String?,
        @Query("lat") latitude: String?,
        @Query("lng") longitude: String?,
        @Query("category_id") category: Int?,
        @Query("sort") sort: String?
    ): Call<OrdersResponse>

    // my estates
    @POST("my-estates")
    fun MyEstates(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String?,
        @Query("active") active: Int
    ): Call<MyEstatesResponse>
    /**
     * Special sends no Authorization header, so it can be called before sign-in. It shares
     * MyEstatesResponse with MyEstates, MyFavs and EstatesToday, so the same parsing can display
     * all four lists.
     */
    @POST("special-estates")
    fun Special(
        @Header("lang") lang: String?
    ): Call<MyEstatesResponse>

    // my favorites
    @POST("my-favorites")
    fun MyFavs(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?
    ): Call<MyEstatesResponse>

    // add fav
    @POST("add-favorite")
    fun AddFav(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String?, @Query("estate_id") id: Int
    ): Call<AddEstateResponse>

    // construction contracting
    @POST("construction-contracting")
    fun Construction(
        @Header("lang") lang: String?,
        @Query("phone") phone: String?,
        @Query("details") details: String?,
        @Query("contract_id") contractId: Int?,
        @Query("city_id") cityId: Int?
    ): Call<ContrastResponse>

    // questions
    @POST("questions")
    fun Questions(@Header("lang") lang: String?): Call<QuestionResponse>

    // contact us
    @POST("contact-us")
    fun Contact(
        @Header("lang") lang: String?,
        @Query("name") name: String?,
        @Query("phone") phone: String?,
        @Query("message") message: String?
    ): Call<ContactResponse>

    // payment
    @POST("bank-transfer")
    fun BankTransfer(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("phone") phone: String?,
        @Query("amount") amount: String?,
        @Query("bank_name") bankName: String?,
        @Query("operation_type") operationType: String?,
        @Query("payment_date") paymentDate: String?,
        @Query("payment_details") details: String?
    ): Call<TermsResponse>

    // accounts
    @POST("banks-accounts")
    fun Banks(@Header("lang") lang: String?): Call<BanksResponse>

    // interests
    @POST("user-interests")
    fun Interstes(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?
    ): Call<InterstesResponse>

    // add interests
    @POST("add-interested")
    fun AddInterst(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("city_id") city: Int,
        @Query("neighborhood_id") neighborhood: Int,
        @Query("category_id") category: Int
    ): Call<TermsResponse>

    // interesting orders
    @POST("interested-orders")
    fun InterstedOrders(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?
    ): Call<OrdersResponse>

    /**
     * interest_id is a plain Int and is always sent. The value passed must identify an interest
     * known to the server, such as one from the user-interests list. No local check is made here.
     */
    @POST("delete-interest")
    fun DeleteInterst(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("interest_id") id: Int
    ): Call<TermsResponse>

    // application services
    @POST("services")
    fun Services(@Header("lang") lang: String?): Call<ServicesResponse>

    //Add request service
    @POST("request-service")
    fun RequestService(
        @Header("lang") lang: String?,
        @Query("name") name: String?,
        @Query("phone") phone: String?,
        @Query("service_id") serviceId: Int,
        @Query("city_id") cityId: Int,
        @Query("neighborhood_id") neighborhoodId: Int,
        @Query("request") message: String?
    ): Call<TermsResponse>

    //Add property
    @Multipart
    @POST("add-estate")
    fun AddProperty(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("category_id") categoryId: Int,
        @Query("address") address: String?,
        @Query("lat") lat: String?, @Query("lng") lng: String?, @Query("city_id") cityId: Int,
        @Query("neighborhood_id") neighborhoodId: Int,
        @Query("price") price: String?,
        @Query("details") details: String?,
        @Query("features") features: String?,
        @Part images: ArrayList<MultipartBody.Part>?,
        @Query("marketing") marketing: Int
    ): Call<AddEstateResponse>

    @POST("add-estate")
    fun AddProperty(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("category_id") categoryId: Int,
        @Query("address") address: String?,
        @Query("lat") lat: String?, @Query("lng") lng: String?, @Query("city_id") cityId: Int,
        @Query("neighborhood_id") neighborhoodId: Int,
        @Query("price") price: String?,
        @Query("details") details: String?,
        @Query("features") features: String?,
        @Query("marketing") marketing: Int
    ): Call<AddEstateResponse>


    //Request property
    @POST("add-request-estate")
    fun RequestEstate(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String?, @Query("category_id") categoryId: Int,
        @Query("city_id") cityId: Int,
        @Query("applicant_id") applicantId: Int,
        @Query("neighborhoods") neighborhoodIds: String?,
        @Query("address") address: String?,
        @Query("lat") lat: String?,
        @Query("lng") lng: String?,
        @Query("start_price") startPrice: String?,
        @Query("end_price") endPrice: String?,
        @Query("features") features: String?,       @Query("details") notes: String?
    ): Call<AddEstateResponse>

    //Add Image Document
    @Multipart
    @POST("office-documents")
    fun Office(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Part images: ArrayList<MultipartBody.Part>?
    ): Call<BaseResponse>

    // Edit estate
    @POST("edit-estate")
    fun EditEstate(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?, @Query("estate_id") estateId: Int,
        @Query("address") address: String?,
        @Query("lat") lat: String?, @Query("lng") lng: String?, @Query("city_id") cityId: Int?,
        @Query("neighborhood_id") neighborhoodId: Int?,
        @Query("price") price: String?,
        @Query("details") details: String?, @Query("features") features: String?
    ): Call<EditEstateResponse>

    /**
     * EditImages is the multipart form of edit-estate. It can upload new image parts and name
     * images to remove in one request, with the deletions sent in the delete_images query string.
     * The text fields of EditEstate are not sent by this overload, so an edit of both text and
     * images takes separate calls.
     */
    @POST("edit-estate")
    @Multipart
    fun EditImages(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?, @Query("estate_id") estateId: Int,
        @Part images: ArrayList<MultipartBody.Part>?,
        @Query("delete_images") deleteImages: String?
    ): Call<EditEstateResponse>

    /**
     * EditImage handles deletions only, with no body parts. It avoids the multipart path when
     * there is nothing to upload, so the request does not need at least one part.
     */
    @POST("edit-estate")
    fun EditImage(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("estate_id") estateId: Int,
        @Query("delete_images") deleteImages: String?
    ): Call<EditEstateResponse>

    //Archive estate
    @POST("estate-archive")
    fun Archive(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("estate_id") estateId: Int,
        @Query("archive") archive: String?,
        @Query("delete_files") deleteImage: String?
    ): Call<ArchiveResponse>

    /**
     * The multipart Archive overload adds uploaded files to the same query fields as the plain
     * one. Like the other multipart methods, it needs at least one non-null part. With no files,
     * the plain Archive above is the one to call.
     */
    @Multipart
    @POST("estate-archive")
    fun Archive(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("estate_id") estateId: Int,
        @Query("archive") archive: String?,
        @Query("delete_files") deleteImage: String?,
        @Part images: ArrayList<MultipartBody.Part>?
    ): Call<ArchiveResponse>

    // delete my estate
    @POST("delete-estate")
    fun DeleteEstate(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("estate_id") estate_id: Int
    ): Call<TermsResponse>

    // Estate details
    @POST("estate-details")
    fun EstateDetails(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String?, @Query("estate_id") estate_id: Int,
        @Query("published") published: Int?
    ): Call<EstateDetailsResponse>

    //All available Features
    @POST("category-features")
    fun Features(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?, @Query("category_id") category_id: Int
    ): Call<FeatureResponse>

    //Filter
    @POST("filter-features")
    fun Filter(
        @Header("lang") lang: String?,
        @Query("category_id") category: Int?,
        @Query("features") features: String?,
        @Query("address_search") address: String?,
        @Query("search_date") search: Int?
    ): Call<FilterResponse>

    // estate user details
    @POST("estate-user-details")
    fun EstateDetails(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String?,
        @Query("estate_id") estate_id: Int, @Query("lat") lat: String?, @Query("lng") lng: String?
    ): Call<EstateDetailsResponse>

    // web view links
    @POST("webview-links")
    fun WebLinks(@Header("lang") lang: String?): Call<WebResponse>
    //Edit profile
    @POST("edit-profile")
    @Multipart
    fun Profile(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String?,
        @Part avatar: MultipartBody.Part?
    ): Call<UserResponse>

    /**
     * This edit-profile overload sends text changes in the query string, while the multipart one
     * above sends only the avatar. A null name, phone or countryId is left out of the URL, so only
     * the fields passed non-null are sent.
     */
    @POST("edit-profile")
    fun Profile(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String?,
        @Query("name") name: String?,
        @Query("phone") phone: String?,
        @Query("country_id") countryId: Int?
    ): Call<UserResponse>

    //Send message
    @POST("send-message")
    fun Send(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("receiver_id") receiver: Int,
        @Query("conversation_id") conversation: Int,
        @Query("type") type: String?,
        @Query("message") message: String?
    ): Call<SendChatResponse>

    /**
     * SendImage posts to the same send-message path as Send. It replaces the message query
     * parameter with a single multipart part carrying the file. receiver_id and conversation_id
     * are non-null Ints and are always sent. A null part would leave the multipart body empty and
     * the request would not build.
     */
    @POST("send-message")
    @Multipart
    fun SendImage(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("receiver_id") receiver: Int,
        @Query("conversation_id") conversation: Int,
        @Query("type") type: String?,
        @Part message: MultipartBody.Part?
    ): Call<SendChatResponse>

    // Conversation ID
    @FormUrlEncoded
    @POST("conversation-id")
    fun Conversation(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String,
        @Field("receiver_id") receiver: Int,
        @Field("estate_id") estate: Int
    ): Call<ConversationIdResponse>

    //Conversation Messages
    @POST("conversation")
    fun Conversation(
        @Query("lang") lang: String?,
        @Query("conversation_id") conversation_id: Int,
        @Header("Authorization") token: String?,
        @Query("page") page: Int,
        @Query("app_type") type: String?
    ): Call<ChatResponse>

    //Conversations
    @POST("my-conversations")
    fun Conversations(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?
    ): Call<ChatsResponse>

    //Comments
    @POST("estate-comments")
    fun Comments(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("estate_id") estate: Int
    ): Call<CommentsResponse>

    //Add comment
    @POST("add-comment")
    fun AddComment(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("estate_id") estate: Int,
        @Query("comment") comment: String?
    ): Call<TermsResponse>

    //user guide
    @POST("user-guide")
    fun Gide(@Header("lang") lang: String?): Call<TermsResponse>

    //fees
    @POST("advertising-fee")
    fun Fees(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?, @Query("category_id") category: Int?
    ): Call<FeesResponse>

    //terms of adding an estate
    @POST("terms-addition-estate")
    fun About(@Header("lang") lang: String?): Call<TermsResponse>

    //Applicants
    @POST("applicants")
    fun Applicants(@Header("lang") lang: String?): Call<ListResponse>
    // reason for reporting
    //Reports
    @POST("reports")
    fun Reports(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?
    ): Call<ListResponse>

    //Estate reports
    @POST("estate-reports")
    fun Reports(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("estate_id") estateId: Int
    ): Call<CommentsResponse>

    //Add Report
    @POST("add-report")
    fun AddReport(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Query("estate_id") estate: Int,
        @Query("report_id") report: Int,
        @Query("reason") reason: String?
    ): Call<TermsResponse>
    /**
     * getNeighbors returns the neighborhoods of one city in the same ListResponse shape as
     * countries, cities, categories and applicants. cityId is always sent, because it is a
     * non-null Int.
     */
    @POST("neighborhoods")
    fun getNeighbors(
        @Header("lang") lang: String?,
        @Query("city_id") cityId: Int
    ): Call<ListResponse>

    /**
     * RequestDetails mirrors EstateDetails, with the same token, lang, estate_id and optional
     * published. It posts to the request-details path and parses the reply into
     * RequestDetailsResponse. A null published is left out of the URL.
     */
    @POST("estate-request-details")
    fun RequestDetails(
        @Header("Authorization") token: String?,
        @Header("lang") lang: String?,
        @Query("estate_id") estate_id: Int,
        @Query("published") published: Int?
    ): Call<RequestDetailsResponse>
    /**
     * EstatesToday sends no token. When cityId is null, the city_id parameter is dropped and the
     * request carries only the language header.
     */
    @POST("estates-today")
    fun EstatesToday(
        @Header("lang") lang: String?,
        @Query("city_id") cityId: Int?
    ): Call<MyEstatesResponse>
    /**
     * RequestFeatures has the same parameters and FeatureResponse type as Features, but posts to
     * request-features. The caller picks between them by whether it is building a request or an
     * estate listing.
     */
    @POST("request-features")
    fun RequestFeatures(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?, @Query("category_id") category_id: Int
    ): Call<FeatureResponse>
    @POST("reset-password")
    @FormUrlEncoded
    fun resetPassword(
        @Header("lang") lang: String?,
        @Header("Authorization") token: String?,
        @Field("current_password") current_password: String?,
        @Field("password") password: String?
    ):  Call<BaseResponse>
}
