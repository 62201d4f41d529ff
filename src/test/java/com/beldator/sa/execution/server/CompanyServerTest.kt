package com.beldator.sa.execution.server

import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodRecieveRequest
import com.beldator.sa.execution.ws.json.model.GetJobSynchronizeSettingRequest
import com.beldator.sa.execution.ws.json.model.GetJobSynchronizeSettingResponse
import com.beldator.sa.execution.ws.json.model.GetLocationUpdateRequest
import com.beldator.sa.execution.ws.json.model.GetLocationUpdateResponse
import com.beldator.sa.execution.ws.json.model.SetMobileUserDetailsExecutionRequest
import com.beldator.sa.execution.ws.json.model.SetMobileUserDetailsExecutionResponse
import com.beldator.sa.execution.ws.json.model.UploadImageResponseMessage
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodRecieveResponse
import com.beldator.sa.execution.ws.json.model.GetOperationJobAlongWithSurveyDetailsRequest
import com.beldator.sa.execution.ws.json.model.ItemClass
import com.beldator.sa.execution.ws.json.model.MobileJobDetails
import com.beldator.sa.execution.ws.json.model.MobileOperationJob
import com.beldator.sa.execution.ws.json.model.SetJobAlongWithPacketsDetailsRequest
import com.beldator.sa.execution.ws.json.model.SetMobileOperationJobResponse
import com.beldator.sa.execution.ws.json.model.OperationGoodsMobile
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveRequest
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveResponse
import com.beldator.sa.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

/** The company server stores what JSONService sends and answers from what it holds. */
class CompanyServerTest {

    private val server = StubServer.shared()
    private val base = "http://${server.serverAddress}/wcf/MobileSynchronize.svc/MobileSurvey/"

    private fun packet(localId: Long, emp: Int, desc: String) = ItemClass().apply {
        mMblePrimaryKeyID = localId
        mPktCreatdEmpID = emp
        mDescription = desc
    }

    private fun upload(details: MobileJobDetails, synchFor: Int): SetMobileOperationJobResponse {
        val job = MobileOperationJob().apply { mMobileJobDetails = details }
        return ServerCalls.post(base + "SetMobileOperationJob1", SetJobAlongWithPacketsDetailsRequest(job, "dev-1", synchFor),
                SetMobileOperationJobResponse::class.java)
    }

    private fun fetch(jobId: String) = ServerCalls.post(base + "GetMobileOperationJobDetails",
            GetOperationJobAlongWithSurveyDetailsRequest(jobId, "dev-1", null), MobileOperationJob::class.java)

    @Test
    fun jobUploadedAndFetchedBackWithItsPackets() {
        // sync type 0: the whole job with its packets, as SynchroniseJobDetails sends it
        val sent = upload(MobileJobDetails().apply {
            mJobId = 0
            mJobType = 1
            mItemClassList = listOf(packet(11, 4, "Books"), packet(12, 4, "Lamp"))
        }, 0)
        assertEquals(1, sent.mErrorCode)
        val jobId = sent.mOutputID!!

        val fetched = fetch(jobId.toString())
        assertEquals(1, fetched.mMobileErrorMessage!!.mErrorCode)
        val orderId = fetched.mMobileJobDetails!!.mJobOrderId!!
        val packets = fetched.mMobileJobDetails!!.mItemClassList!!
        // the keys the app re-matches its packets on come back, each packet with a server ID
        assertEquals(listOf(11L, 12L), packets.map { it.mMblePrimaryKeyID })
        assertTrue(packets.all { it.mPktCreatdEmpID == 4 && it.mID!! > 0 && it.mIndexID!! > 0 })

        // sync type 3, packets only: packet 12 matched on its device keys, 13 is new
        val again = upload(MobileJobDetails().apply {
            mJobId = jobId
            mJobOrderId = orderId
            mItemClassList = listOf(packet(12, 4, "Floor lamp"), packet(13, 4, "Chair"))
        }, 3)
        assertEquals(jobId, again.mOutputID)
        val held = fetch(orderId.toString()).mMobileJobDetails!!.mItemClassList!!
        assertEquals(listOf("Books", "Floor lamp", "Chair"), held.map { it.mDescription })
        assertEquals(packets[1].mID, held[1].mID)

        assertEquals(-1, fetch("999999").mMobileErrorMessage!!.mErrorCode)
    }

    @Test
    fun masterDataAnswerFillsEveryListTheAppReads() {
        val result = ServerCalls.post(base + "GetJobSynchronizeSetting1", GetJobSynchronizeSettingRequest("dev-1", 0),
                GetJobSynchronizeSettingResponse::class.java).mGetJobSynchronizeSettingResult
        // SynchroniseSettings tests each list for null: a missing lateinit list would throw there
        with(result) {
            val lists = listOf(mPacketCategoryType, mCartonSize, mCrateType, mJobType, mPacketType, mPalletType,
                    mFeedbackTemplateType, mGoodsCondList, mArticleList, mInsuranceCategory, mProductList, mMobilePetTypeList,
                    mMobileVehicleTypeList, mSurveyPackingType, mGoodsTypeList, mobileShippingType, mResourceType,
                    mPackingTypeCategoryList, mCustomerFeedbackQuestionList, mJobTaskTypeList, mUnitList,
                    mWarehouseDetailList, mCurrencyList, mServiceTypeList)
            assertTrue(lists.all { !it.isNullOrEmpty() })
            assertEquals(1, mCanCreateJob)
            assertEquals(listOf("Household", "Commercial"), mGoodsTypeList.map { it.mValue })
        }
    }

    @Test
    fun goodsReceiveIsStoredWithItsOutputId() {
        val goods = OperationGoodsMobile().apply {
            mMobileID = 7L
            mJobID = 4242
            mRemarks = "Received at the warehouse"
            mItemClassList = listOf(ItemClass())
        }
        val stored = ServerCalls.post(base + "SetMobileGoodRecieve", SetMobileGoodRecieveRequest(goods, "dev-1"),
                SetMobileGoodRecieveResponse::class.java).mMobileErrorMessage!!
        assertEquals(1, stored.mErrorCode)
        assertNotNull(stored.mOutputID)

        val all = ServerCalls.post(base + "GetAllMobileGoodRecieve", GetAllMobileGoodRecieveRequest("dev-1", 4242),
                GetAllMobileGoodRecieveResponse::class.java).getmOprationGoodsMobile()!!
        assertEquals(listOf(stored.mOutputID!!.toInt()), all.map { it.mId })
        assertEquals("Received at the warehouse", all[0].mRemarks)
    }

    @Test
    fun deviceTokenPositionAndImageAreStored() {
        val token = ServerCalls.post(base + "SetMobileUserDetailsExecution",
                SetMobileUserDetailsExecutionRequest("Sam", "s@x.y", "555", "fcm-token-1", "dev-2"),
                SetMobileUserDetailsExecutionResponse::class.java)
        assertEquals(1, token.mSetMobileUserDetailsExecutionResult)
        assertEquals("fcm-token-1", server.company().device("dev-2")["MobRegId"].asString)

        val position = ServerCalls.post(base + "GetLocationUpdate", GetLocationUpdateRequest("dev-2", 51.5, -0.1),
                GetLocationUpdateResponse::class.java)
        assertEquals(1, position.mGetLocationUpdateResult)
        assertTrue(server.company().positions().any { it["MobDeviceId"].asString == "dev-2" && it["Latitude"].asDouble == 51.5 })

        // UploadImagesFromMobileExecution: multipart/form-data, fields then the file under its own name
        val boundary = "----b${System.nanoTime()}"
        val body = buildString {
            for ((k, v) in listOf("ID" to "5001", "JobOrderID" to "5001", "PageTypeID" to "1", "SignatureType" to "2")) {
                append("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n")
            }
            append("--$boundary\r\nContent-Disposition: form-data; name=\"sign.png\"; filename=\"sign.png\"\r\n")
            append("Content-Type: image/png\r\n\r\nPNGDATA\r\n--$boundary--\r\n")
        }
        val c = URL(base + "UploadImagesFromMobileExecution").openConnection() as HttpURLConnection
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        c.outputStream.use { it.write(body.toByteArray()) }
        val answer = ServerCalls.READ.fromJson(c.inputStream.reader().readText(), UploadImageResponseMessage::class.java)
        assertEquals(1, answer.errorCode)
        val stored = server.company().uploads().single { it["OutputID"].asString == answer.outputID }
        assertEquals("2", stored["SignatureType"].asString)
        assertEquals("PNGDATA", java.io.File(stored["StoredPath"].asString).readText())
    }
}
