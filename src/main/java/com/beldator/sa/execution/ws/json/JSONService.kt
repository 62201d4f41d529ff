/*
 * Runs JSON-over-HTTP web-service calls in the background and reports each outcome to one
 * JSONServiceEvents callback. Each ...Async method wraps a request builder in an IFunction and
 * hands it to executeAsync, which runs it inside an ExecuteAsync task. The builder serializes a
 * request model with Gson, forms a URL and calls executeRequest, which POSTs the JSON with OkHttp
 * and parses the reply into the requested type. URLs use either the base address read from a
 * string resource or a server address passed by the caller plus a service name kept in shared
 * preferences. One instance's callback and background flag are shared by all its calls, so the
 * callback has to tell results apart by their type. The companion's image upload runs
 * synchronously as a multipart form instead.
 */
package com.beldator.sa.execution.ws.json

import android.content.Context
import android.os.AsyncTask
import android.util.Log

import com.google.gson.GsonBuilder
import com.beldator.sa.execution.R
import com.beldator.sa.execution.image_upload.MultipartUtility
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.ws.json.model.AvailabilityCheckRequest
import com.beldator.sa.execution.ws.json.model.AvailabilityCheckResponse
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodRecieveRequest
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodRecieveResponse
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodReturnRequest
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodReturnResponse
import com.beldator.sa.execution.ws.json.model.GetJobSynchronizeSettingRequest
import com.beldator.sa.execution.ws.json.model.GetJobSynchronizeSettingResponse
import com.beldator.sa.execution.ws.json.model.GetLocationUpdateRequest
import com.beldator.sa.execution.ws.json.model.GetLocationUpdateResponse
import com.beldator.sa.execution.ws.json.model.GetOperationJobAlongWithSurveyDetailsRequest
import com.beldator.sa.execution.ws.json.model.GetUserRequest
import com.beldator.sa.execution.ws.json.model.GetUserResponse
import com.beldator.sa.execution.ws.json.model.GetUserTempResponse
import com.beldator.sa.execution.ws.json.model.InsertUserRequest
import com.beldator.sa.execution.ws.json.model.InsertUserResponse
import com.beldator.sa.execution.ws.json.model.LicenseRequest
import com.beldator.sa.execution.ws.json.model.LicenseResponse
import com.beldator.sa.execution.ws.json.model.MobileOperationJob
import com.beldator.sa.execution.ws.json.model.OperationGoodsMobile
import com.beldator.sa.execution.ws.json.model.ReregisterSurveyorRequest
import com.beldator.sa.execution.ws.json.model.ReregisterSurveyorResponse
import com.beldator.sa.execution.ws.json.model.ReregisterUserRequest
import com.beldator.sa.execution.ws.json.model.ReregisterUserResponse
import com.beldator.sa.execution.ws.json.model.SetAllMobileGoodReturnRequest
import com.beldator.sa.execution.ws.json.model.SetJobAlongWithPacketsDetailsRequest
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveRequest
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveResponse
import com.beldator.sa.execution.ws.json.model.SetMobileGoodReturnResponse
import com.beldator.sa.execution.ws.json.model.SetMobileOperationJobResponse
import com.beldator.sa.execution.ws.json.model.SetMobileUserDetailsExecutionRequest
import com.beldator.sa.execution.ws.json.model.SetMobileUserDetailsExecutionResponse
import com.beldator.sa.execution.ws.json.model.SignUpRequest
import com.beldator.sa.execution.ws.json.model.SignUpResponse
import com.beldator.sa.execution.ws.json.model.UpdateTrialUserToPaidRequest
import com.beldator.sa.execution.ws.json.model.UpdateTrialUserToPaidResponse
import com.beldator.sa.execution.ws.json.model.UpdateUserRequest
import com.beldator.sa.execution.ws.json.model.UpdateUserResponse
import com.beldator.sa.execution.ws.json.model.UploadImageResponseMessage
import com.beldator.sa.execution.ws.json.model.UploadImagesFromMobileExecution
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.Locale

/**
 * The primary constructor leaves isBackground false, so every task it starts asks
 * Utils.isConnectingToInternet with true as its second argument.
 */
class JSONService(mContext: Context, private var callback: JSONServiceEvents) {

    private val TAG = "JSONService"
    private val JSON = MediaType.parse("application/json; charset=utf-8")
    private val client = OkHttpClient()
    private var mContext: Context = mContext
    private var isBackground = false
    /**
     * Read once at construction. Methods that append "/Name" to it reach the base service, while
     * methods taking a server address declare a local endPoint that shadows this field.
     */
    private var endPoint: String = mContext.getString(R.string.webservice_ip)

    /**
     * Use this form to set isBackground, which flips the flag given to the connectivity check
     * before each call.
     */
    constructor(mContext: Context, isBackground: Boolean, callback: JSONServiceEvents):this(mContext,callback) {
        this.isBackground = isBackground
    }

    /**
     * Runs one IFunction off the main thread and relays its start, result and cancellation to the
     * callback. Exceptions from the work are caught and returned inside the result instead of
     * being thrown.
     */
    private class ExecuteAsync<T : Any?>(mContext: Context, private val isBackground: Boolean, private val callback: JSONServiceEvents, internal var func: IFunction<T>) : AsyncTask<Void, Void, OperationResult<T>>() {
        /**
         * Held weakly so a queued task does not keep the context alive. If the context has already
         * been collected when onPreExecute runs, the task is cancelled.
         */
        private val weakContext = WeakReference<Context>(mContext)

        override fun onPreExecute() {
            val mContext: Context? = weakContext.get()
            // This runs on the calling thread before any network work. Starting is only signalled
            // when a context still exists and the connectivity check passes.
            if (mContext != null && Utils.isConnectingToInternet(mContext, !isBackground)) {
                callback.Starting()
            } else {
                // Cancelling before doInBackground starts skips the work, so AsyncTask calls
                // onCancelled with a null result instead of onPostExecute.
                cancel(true)
            }
        }

        override fun doInBackground(vararg params: Void): OperationResult<T>? {
            val computationResult = OperationResult<T>()
            try {
                // The value may be null when a builder returns executeRequest's result without a
                // !! check. executeResultInBackground still receives it in that case.
                computationResult.result = func.Func()
                // Runs on the worker thread and only after Func returns normally. If this callback
                // throws, its exception is stored even though result is already set.
                callback.executeResultInBackground(computationResult)
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Includes the NullPointerException raised by a builder's !! when executeRequest
                // returned null, so a failed call shows up here rather than crashing the task.
                computationResult.Exception = ex
            }

            return computationResult
        }

        override fun onPostExecute(result: OperationResult<T>?) {
            try {
                // Runs on the main thread. Only IOException is caught, so any other exception
                // thrown by Completed propagates.
                callback.Completed(result)
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

        }

        override fun onCancelled(result: OperationResult<T>?) {
            callback.onCancelled(result)
        }
    }
    /**
     * Returns the task already started. AsyncTask.execute uses the framework's serial executor, so
     * tasks started this way run one at a time.
     */
    private fun <T : Any?> executeAsync(func: IFunction<T>): AsyncTask<Void, Void, OperationResult<T>> {
        return ExecuteAsync(mContext, isBackground, callback, func).execute()
    }

    /**
     * POSTs json to url and parses the reply into returnType. It returns the parsed object on
     * success and null on any failure, after logging the status code, message, URL and JSON. The
     * caller's T must match returnType, because Gson builds whatever returnType names.
     */
    private fun <T : Any?> executeRequest(url: String?, json: String?, returnType: Type): T? {
        var response: Response? = null
        var result: T? = null
        var logMessage: String = ""
        var statusCode = 0
        var body: RequestBody? = null
        var ex: Exception? = null
        QMLog.d(TAG, "url: " + url + ", json:" + json)
        try {
            if (json != null) {
                // No body is built when json is null, so the request is posted with a null body.
                body = RequestBody.create(this.JSON, json!!)
                QMLog.d(TAG, "Request Body Content Length: " + body!!.contentLength())
            }
            val request = Request.Builder()
                    .url(url)
                    .post(body)
                    .build()
            response = client.newCall(request).execute()
            val responsStr = response!!.body().string()
            // Status and message are captured only to enrich the failure log. A non-2xx reply is
            // still parsed like any other.
            statusCode = response.code()
            logMessage = response.message()
            QMLog.d("TestJSON", responsStr)
            val builder = GsonBuilder()
            // Any Date fields in the response must come as text such as "2020-01-31 14:05:00", or
            // parsing throws and the call fails.
            builder.setDateFormat("yyyy-MM-dd HH:mm:ss")
            builder.serializeNulls()
            val gson = builder.disableHtmlEscaping().create()
            // An unparseable reply throws here, which leaves result null.
            result = gson.fromJson(responsStr, returnType)
            Utils.writeLog(url, json, responsStr)
            // Gson returns null for an empty body. Throwing sends that case through the same
            // logging path as a network or parse error.
            if (result == null) {
                throw NullPointerException("Response null exception")
            }
            return result
        } catch (e: Exception) {
            ex = e
        }

        // Only reached when the request or the parsing failed
        logMessage = "executeRequest Exception: $ex ResponseCode: $statusCode Response Message: $logMessage URL: $url JSON: $json"
        QMLog.e(TAG, "Content Length: " + body?.contentLength())
        QMLog.logException(ex, TAG, logMessage)
        Utils.writeLog(url, json, logMessage)
        // This is null unless parsing succeeded and Utils.writeLog then threw. In that case the
        // parsed object is still returned after the failure is logged.
        return result
    }

    /**
     * The returned task can be cancelled by the caller. The result also arrives through the shared
     * callback.
     */
    fun getAllMobileGoodRecieveAsync(DeviceID: String, jobId: Long, server: String): AsyncTask<Void, Void, OperationResult<GetAllMobileGoodRecieveResponse>> {
        return executeAsync(IFunction<GetAllMobileGoodRecieveResponse> { getAllMobileGoodRecieve(DeviceID, jobId, server) })
    }

    private fun getAllMobileGoodRecieve(deviceId: String, jobOrderId: Long, ipAddress: String): GetAllMobileGoodRecieveResponse? {
        // The service name comes from the preference key "com.beldator.sa.survey.WCFname". The
        // same lookup is repeated in every server-address call below.
        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")
        // toInt keeps only the low 32 bits of the id, so 4294967297L is sent as 1. Ids up to
        // Int.MAX_VALUE are unchanged.
        val request = GetAllMobileGoodRecieveRequest(deviceId, jobOrderId.toInt())
        val gson = GsonBuilder().create()
        val endPoint = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/GetAllMobileGoodRecieve", ipAddress)
        val response = executeRequest<GetAllMobileGoodRecieveResponse>(endPoint, gson.toJson(request), GetAllMobileGoodRecieveResponse::class.java)

        // If executeRequest returned null, this !! throws. doInBackground then records the
        // exception in OperationResult.Exception.
        QMLog.d(TAG, response!!.toString())
        return response
    }

    /**
     * Returns no task, so the caller cannot cancel it and gets the SignUpResponse only through the
     * callback.
     */
    fun getSignUpAsync(name: String?, emailId: String?, mobileNo: String?, Company: String) {
        executeAsync(IFunction<SignUpResponse> { signup(name, emailId, mobileNo, Company) })
    }

    private fun signup(userName: String?, emailId: String?, mobileNo: String?, companyName: String): SignUpResponse? {
        val request = SignUpRequest(userName, emailId, mobileNo, companyName)
        val gson = GsonBuilder().create()
        // With a base address B, this gives "B/SendMail". Locale.ENGLISH keeps the formatting
        // independent of the device locale.
        val endPoint = String.format(Locale.ENGLISH, "%s/SendMail", this.endPoint)
        val response = executeRequest<SignUpResponse>(endPoint, gson.toJson(request), SignUpResponse::class.java)

        // A failed request makes this throw, so the callback sees an exception instead of a null
        // result.
        QMLog.d(TAG, response!!.toString())

        return response
    }

    fun getAllMobileGoodReturnAsync(DeviceID: String, jobId: Int, server: String): AsyncTask<Void, Void, OperationResult<GetAllMobileGoodReturnResponse>> {
        return executeAsync(IFunction<GetAllMobileGoodReturnResponse> { getAllMobileGoodReturn(DeviceID, jobId, server) })
    }

    /**
     * This is the same flow as getAllMobileGoodRecieve, but the job id stays an Int and goes to
     * the request model before the device id.
     */
    private fun getAllMobileGoodReturn(deviceId: String, jobOrderId: Int, ipAddress: String): GetAllMobileGoodReturnResponse? {

        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")

        val request = GetAllMobileGoodReturnRequest(jobOrderId, deviceId)
        val gson = GsonBuilder().create()
        val endPoint = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/GetAllMobileGoodReturn", ipAddress)
        val response = executeRequest<GetAllMobileGoodReturnResponse>(endPoint, gson.toJson(request), GetAllMobileGoodReturnResponse::class.java)

        QMLog.d(TAG, response!!.toString())
        return response
    }

    /**
     * Sends one OperationGoodsMobile to the SetMobileGoodReturn endpoint through the
     * SetAllMobileGoodReturnRequest model.
     */
    fun SetMobileGoodReturnAsync(operationGoodsMobile: OperationGoodsMobile, DeviceID: String, server: String): AsyncTask<Void, Void, OperationResult<SetMobileGoodReturnResponse>> {
        return executeAsync(IFunction<SetMobileGoodReturnResponse> { setAllMobileGoodReturn(operationGoodsMobile, DeviceID, server) })
    }

    private fun setAllMobileGoodReturn(operationGoodsMobile: OperationGoodsMobile, deviceId: String, ipAddress: String): SetMobileGoodReturnResponse? {

        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")

        val request = SetAllMobileGoodReturnRequest(operationGoodsMobile, deviceId)
        val gson = GsonBuilder().create()
        // Only the last path segment differs from the other server-address calls. The host and
        // service-name parts are built the same way.
        val endPoint = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/SetMobileGoodReturn", ipAddress)
        val response = executeRequest<SetMobileGoodReturnResponse>(endPoint, gson.toJson(request), SetMobileGoodReturnResponse::class.java)

        QMLog.d(TAG, response!!.toString())

        return response
    }

    /**
     * Returns the started task for posting received goods.
     */
    fun setAllMobileGoodRecieveAsync(goodsMobile: OperationGoodsMobile, deviceID: String, server: String): AsyncTask<Void, Void, OperationResult<SetMobileGoodRecieveResponse>> {
        return executeAsync(IFunction<SetMobileGoodRecieveResponse> { setMobileGoodRecieve(goodsMobile, deviceID, server) })
    }

    private fun setMobileGoodRecieve(operationGoodsMobile: OperationGoodsMobile, deviceId: String, ipAddress: String): SetMobileGoodRecieveResponse? {

        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")

        val request = SetMobileGoodRecieveRequest(operationGoodsMobile, deviceId)
        val gson = GsonBuilder().create()
        val endPoint = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/SetMobileGoodRecieve", ipAddress)
        val response = executeRequest<SetMobileGoodRecieveResponse>(endPoint, gson.toJson(request), SetMobileGoodRecieveResponse::class.java)
        // A null reply throws here and is reported as the task's exception.
        QMLog.d(TAG, response!!.toString())
        return response
    }

    fun availabilityCheckAsync(name: String?, email: String?, mobile: String?, productType: Int, userType: Int, licence: String?) {
        // Kotlin converts the lambda to an IFunction and infers AvailabilityCheckResponse as its
        // type. No task is returned to the caller.
        executeAsync { availabilityCheck(name, email, mobile, productType, userType, licence) }
    }

    /**
     * The annotation only declares IOException. executeRequest catches its own failures, so the
     * error that actually escapes is the NullPointerException from !!.
     */
    @Throws(IOException::class)
    private fun availabilityCheck(name: String?, email: String?, mobile: String?, productType: Int, usertype: Int, licence: String?): AvailabilityCheckResponse? {
        val request = AvailabilityCheckRequest(name, email, mobile, productType, usertype, licence)
        val gson = GsonBuilder().create()
        // This endpoint is on the fixed base address, not on a caller-supplied server.
        val endPoint = String.format(Locale.ENGLISH, "%s/AvailabilityCheck1", this.endPoint)
        val response = executeRequest<AvailabilityCheckResponse>(endPoint, gson.toJson(request), AvailabilityCheckResponse::class.java)
        QMLog.d(TAG, response!!.toString())
        return response
    }

    /**
     * Fire-and-forget: the outcome reaches the caller only through the shared callback.
     */
    fun updateTrialUserToPaidAsync(licenseCode: String?, userId: String?) {
        executeAsync(IFunction<UpdateTrialUserToPaidResponse> { updateTrialUserToPaid(licenseCode, userId) })
    }

    private fun updateTrialUserToPaid(licence: String?, userId: String?): UpdateTrialUserToPaidResponse? {
        val request = UpdateTrialUserToPaidRequest(licence, userId)
        val gson = GsonBuilder().create()
        val endPoint = String.format(Locale.ENGLISH, "%s/UpdateTrialUserToPaid", this.endPoint)
        QMLog.d(TAG, "URL: " + endPoint + ", JSON: " + endPoint)
        val response = executeRequest<UpdateTrialUserToPaidResponse>(endPoint, gson.toJson(request), UpdateTrialUserToPaidResponse::class.java)
        QMLog.d(TAG, response!!.toString())
        return response
    }

    /**
     * The argument order here differs from InsertUserRequest's constructor. insertUser maps each
     * argument explicitly.
     */
    fun insertUserAsync(name: String?, email: String?, mobile: String?, DeviceID: String, licenseCode: String?, ApplicationVersion: String,
                        installationType: Int, userType: Int, driveId: String?) {
        executeAsync { insertUser(name, email, mobile, DeviceID, licenseCode, ApplicationVersion, installationType, userType, driveId) }
    }

    @Throws(IOException::class)
    private fun insertUser(name: String?, email: String?, mobile: String?, deviceId: String, licenseCode: String?, applicationVersion: String,
                           installationType: Int, userType: Int, driveId: String?): InsertUserResponse? {

        // The fixed 1 fills a request field that no argument supplies.
        val request = InsertUserRequest(name, email, mobile, deviceId, licenseCode, applicationVersion, installationType, userType, 1, driveId)
        val gson = GsonBuilder().create()
        // Logs the same JSON that is posted on the next lines.
        QMLog.d(TAG, gson.toJson(request))
        val endPoint = String.format(Locale.ENGLISH, "%s/InsertUser2", this.endPoint)
        val response = executeRequest<InsertUserResponse>(endPoint, gson.toJson(request), InsertUserResponse::class.java)
        QMLog.d(TAG, response!!.toString())

        return response
    }

    /**
     * DeviceID is forwarded as the IMEI parameter of the builder.
     */
    fun setMobileUserDetailsExecutionAsync(userId: String?, videoFlag: String?, callFlag: String?, name: String?, DeviceID: String, server: String): AsyncTask<Void, Void, OperationResult<SetMobileUserDetailsExecutionResponse>> {
        return executeAsync(IFunction<SetMobileUserDetailsExecutionResponse> { setMobileUserDetailsExecution(userId, videoFlag, callFlag, name, DeviceID, server) })
    }

    /**
     * Unlike the goods calls, this returns executeRequest's result without !!. A failed call
     * therefore reaches Completed as a null result with no exception set.
     */
    private fun setMobileUserDetailsExecution(userId: String?, videoFlag: String?, callFlag: String?, name: String?, IMEI: String, ipAddress: String): SetMobileUserDetailsExecutionResponse? {

        val request = SetMobileUserDetailsExecutionRequest(userId, videoFlag, callFlag, name, IMEI)
        val gson = GsonBuilder().create()
        Log.d(TAG, gson.toJson(request))
        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")
        val endPoint: String = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/SetMobileUserDetailsExecution", ipAddress)
        return executeRequest(endPoint, gson.toJson(request), SetMobileUserDetailsExecutionResponse::class.java)
    }

    fun updateUserAsync(name: String?, email: String?, DeviceID: String, mobile: String?, driveId: String?): AsyncTask<Void, Void, OperationResult<UpdateUserResponse>> {
        return executeAsync(IFunction<UpdateUserResponse> { updateUser(name, email, DeviceID, mobile, driveId) })
    }

    @Throws(IOException::class)
    fun updateUser(name: String?, email: String?, DeviceID: String, mobile: String?, driveId: String?): UpdateUserResponse? {

        // The fixed 1 fills a request field that no argument supplies.
        val request = UpdateUserRequest(name, email, DeviceID, mobile, 1, driveId)
        val gson = GsonBuilder().create()
        // With base address B, this gives "B/UpdateUser1".
        val endPoint: String = String.format("%s/UpdateUser1", this.endPoint)
        return executeRequest(endPoint, gson.toJson(request), UpdateUserResponse::class.java)
    }

    fun reRegisterUserAsync(name: String?, email: String?, eMailPassword: String?, oldDeviceId: String?, DeviceID: String): AsyncTask<Void, Void, OperationResult<ReregisterUserResponse>> {
        return executeAsync(IFunction<ReregisterUserResponse> { reRegisterUser(name, email, eMailPassword, oldDeviceId, DeviceID) })
    }

    @Throws(IOException::class)
    private fun reRegisterUser(name: String?, email: String?, eMailPassword: String?, oldDeviceId: String?, newDeviceId: String): ReregisterUserResponse? {

        val request = ReregisterUserRequest(name, email, eMailPassword, oldDeviceId, newDeviceId)
        val gson = GsonBuilder().create()
        val endPoint: String = String.format("%s/ReregisterUser2", this.endPoint)
        // This returns null on failure without throwing, as updateUser does.
        return executeRequest(endPoint, gson.toJson(request), ReregisterUserResponse::class.java)
    }

    fun reRegisterSurveyorAsync(server: String?, name: String?, email: String?, mobile: String?, DeviceID: String): AsyncTask<Void, Void, OperationResult<ReregisterSurveyorResponse>> {
        return executeAsync(IFunction<ReregisterSurveyorResponse> { reRegisterSurveyor(server, name, email, mobile, DeviceID) })
    }

    private fun reRegisterSurveyor(ipAddress: String?, name: String?, email: String?, mobile: String?, deviceId: String): ReregisterSurveyorResponse? {

        val request = ReregisterSurveyorRequest(name, email, mobile, deviceId)
        val gson = GsonBuilder().create()
        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")
        val endPoint = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/ReregisterSurveyour", ipAddress)
        return executeRequest(endPoint, gson.toJson(request), ReregisterSurveyorResponse::class.java)
    }

    /**
     * No task is returned. The unwrapped GetUserResponse reaches the caller through the callback.
     */
    fun getUserAsync(DeviceID: String, applicationVersion: String) {
        executeAsync(IFunction<GetUserResponse> { getUser(DeviceID, applicationVersion) })
    }

    /**
     * The reply comes wrapped in GetUserTempResponse, and only its mGetUserResult field is passed
     * on. So the task's result type differs from the type that was parsed.
     */
    private fun getUser(deviceId: String, applicationVersion: String): GetUserResponse? {
        // The fixed 3 fills a request field that no argument supplies.
        val request = GetUserRequest(deviceId, 3, applicationVersion)
        val builder = GsonBuilder()
        // Null request fields are written as JSON nulls instead of being left out. This differs
        // from the plain GsonBuilder used by the other calls.
        builder.serializeNulls()
        val gson = builder.create()
        val endPoint = String.format(Locale.ENGLISH, "%s/GetUserNew1", this.endPoint)
        val temp = executeRequest<GetUserTempResponse>(endPoint, gson.toJson(request), GetUserTempResponse::class.java)
        // The !! guards the unwrap on the next line. A failed request becomes an exception rather
        // than a null dereference later on.
        QMLog.d(TAG, temp!!.toString())
        // This may still be null when the wrapper parsed but the inner field was absent. The
        // callback then gets a null result with no exception.
        return temp.mGetUserResult
    }

    fun getLicenseAsync(licenseCode: String): AsyncTask<Void, Void, OperationResult<LicenseResponse>> {
        return executeAsync(IFunction<LicenseResponse> { getLicense(licenseCode) })
    }

    @Throws(IOException::class)
    private fun getLicense(licenseKey: String): LicenseResponse? {

        val license = LicenseRequest(licenseKey)
        val gson = GsonBuilder().create()
        Log.d(TAG, gson.toJson(license))
        val endPoint: String = String.format("%s/GetLicense", this.endPoint)
        return executeRequest(endPoint, gson.toJson(license), LicenseResponse::class.java)
    }

    /**
     * Both arguments are forwarded unchanged, and the device id is looked up inside the builder.
     */
    fun getJobSynchronizeSettingAsync(server: String, syncType: Int): AsyncTask<Void, Void, OperationResult<GetJobSynchronizeSettingResponse>> {
        return executeAsync(IFunction<GetJobSynchronizeSettingResponse> { getJobSynchronizeSetting(server, syncType) })
    }

    private fun getJobSynchronizeSetting(ipAddress: String, syncType: Int): GetJobSynchronizeSettingResponse? {

        // The device id comes from Utils for this call, while other calls take it as a parameter.
        val deviceId = Utils.getDeviceID(mContext)

        val request = GetJobSynchronizeSettingRequest(deviceId, syncType)
        val gson = GsonBuilder().create()

        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")
        val endPoint: String = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/GetJobSynchronizeSetting1", ipAddress)

        return executeRequest(endPoint, gson.toJson(request), GetJobSynchronizeSettingResponse::class.java)
    }

    /**
     * jobId and scanID are nullable and pass through to the request model unchanged.
     */
    fun getMobileOperationJobDetailsAsync(jobId: String?, server: String, deviceID: String, scanID: String?): AsyncTask<Void, Void, OperationResult<MobileOperationJob>> {
        return executeAsync(IFunction<MobileOperationJob> { getMobileOperationJobDetails(jobId, server, deviceID, scanID) })
    }

    /**
     * The reply is parsed straight into MobileOperationJob, not into a response wrapper.
     */
    private fun getMobileOperationJobDetails(jobOrderId: String?, ipAddress: String, deviceID: String, scanId: String?): MobileOperationJob? {

        val request = GetOperationJobAlongWithSurveyDetailsRequest(jobOrderId, deviceID, scanId)
        val gson = GsonBuilder().create()
        Log.d(TAG, gson.toJson(request))
        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")
        val endPoint: String = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/GetMobileOperationJobDetails", ipAddress)
        return executeRequest(endPoint, gson.toJson(request), MobileOperationJob::class.java)
    }

    /**
     * syncFor becomes the builder's surveyType argument and is sent inside
     * SetJobAlongWithPacketsDetailsRequest.
     */
    fun setJobAlongWithPacketsDetailAsync(mobileJob: MobileOperationJob, deviceId: String, server: String, syncFor: Int): AsyncTask<Void, Void, OperationResult<SetMobileOperationJobResponse>> {
        return executeAsync(IFunction<SetMobileOperationJobResponse> { setJobAlongWithPacketsDetail(mobileJob, deviceId, server,syncFor) })
    }

    /**
     * Posts the whole MobileOperationJob with its nested data as one JSON body to
     * SetMobileOperationJob1.
     */
    private fun setJobAlongWithPacketsDetail(mobileOperationJob: MobileOperationJob, deviceId: String, ipAddress: String,surveyType: Int): SetMobileOperationJobResponse? {

        val request = SetJobAlongWithPacketsDetailsRequest(mobileOperationJob, deviceId,surveyType)
        val gson = GsonBuilder().create()
        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // Logs the same serialization that is posted below, which can be large for a job with many
        // packets.
        Log.d(TAG, gson.toJson(request))

        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")
        val endPoint: String = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/SetMobileOperationJob1", ipAddress)
        return executeRequest(endPoint, gson.toJson(request), SetMobileOperationJobResponse::class.java)
    }

    /**
     * Sends one latitude and longitude pair per call. Each call starts its own task.
     */
    fun getLocationUpdateAsync(server: String, deviceID: String, latitude: Double, longitude: Double): AsyncTask<Void, Void, OperationResult<GetLocationUpdateResponse>> {
        return executeAsync(IFunction<GetLocationUpdateResponse> { getLocationUpdate(server, deviceID, latitude, longitude) })
    }

    private fun getLocationUpdate(ipAddress: String, deviceID: String, latitude: Double, longitude: Double): GetLocationUpdateResponse? {

        val request = GetLocationUpdateRequest(deviceID, latitude, longitude)
        val gson = GsonBuilder().create()
        // Logs the request model's toString rather than its JSON.
        QMLog.d(TAG, request.toString())
        val sharedPreferences = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val WCFName = sharedPreferences.getString("com.beldator.sa.survey.WCFname", "")
        val endpoint: String = String.format("http://%s/" + WCFName + "/MobileSynchronize.svc/MobileSurvey/GetLocationUpdate", ipAddress)
        return executeRequest(endpoint, gson.toJson(request), GetLocationUpdateResponse::class.java)
    }

    companion object {

        /**
         * Runs synchronously on the calling thread and returns nothing. Success or failure is only
         * logged, and every exception is caught here. The caller supplies the service name
         * directly instead of reading it from shared preferences.
         */
        fun executeImageUploadRequest(server: String, wcfName: String, uploadImagesFromMobileExecution: UploadImagesFromMobileExecution) {
            val endPoint = String.format("http://%s/" + wcfName + "/MobileSynchronize.svc/MobileSurvey/UploadImagesFromMobileExecution", server)
            try {
                val uploadFile = File(uploadImagesFromMobileExecution.file)
                val multipart = MultipartUtility(endPoint, "UTF-8")
                multipart.addFormField("ID", uploadImagesFromMobileExecution.id)
                multipart.addFormField("JobOrderID", uploadImagesFromMobileExecution.jobOrderid)
                // A non-null type selects the packet form fields. Otherwise the page-type and
                // signature fields are sent. The two sets are never sent together.
                if (uploadImagesFromMobileExecution.type != null) {
                    multipart.addFormField("PacketId", uploadImagesFromMobileExecution.packetid)
                    multipart.addFormField("Type", uploadImagesFromMobileExecution.type)
                    multipart.addFormField("Subject", uploadImagesFromMobileExecution.subject)
                    multipart.addFormField("Remarks", uploadImagesFromMobileExecution.remark)
                } else {
                    multipart.addFormField("PageTypeID", uploadImagesFromMobileExecution.pageType)
                    multipart.addFormField("SignatureType", uploadImagesFromMobileExecution.signType)
                }
                // The file's own name is used as the form field name for its contents.
                multipart.addFilePart(uploadFile.name, uploadFile)
                // finish completes the multipart request and returns the server's reply text,
                // which is parsed below.
                val response = multipart.finish()
                QMLog.d("Response from server", response)
                val builder = GsonBuilder()
                builder.setDateFormat("yyyy-MM-dd HH:mm:ss")
                builder.serializeNulls()
                val gson = builder.create()
                val imageResponseMessage: UploadImageResponseMessage? = gson.fromJson(response, UploadImageResponseMessage::class.java)
                // An errorCode of 1 is treated as success. A missing or unparseable reply, or any
                // other code, is logged as an exception together with the URL and the raw reply.
                if (imageResponseMessage == null || imageResponseMessage.errorCode != 1) {
                    // The server's message is used when there is one. Otherwise a fixed text marks
                    // that no result object was parsed.
                    val message: String = imageResponseMessage?.errorMessage ?: "UploadImageResult is null"
                    QMLog.logException(RuntimeException(message), "JSONService_ImageUplad", "URL: " + endPoint + " \n JSON: " + response)
                }
            } catch (ex: Exception) {
                // Errors from building, sending or parsing end here, so the caller is never told
                // that the upload failed.
                QMLog.d("ImageUploadException", ex.toString())
                QMLog.logException(ex)
            }
        }
    }
}
