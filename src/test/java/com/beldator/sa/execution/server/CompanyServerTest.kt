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
import com.beldator.sa.execution.ws.json.model.ItemClass
import com.beldator.sa.execution.ws.json.model.OperationGoodsMobile
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveRequest
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveResponse
import com.beldator.sa.stubserver.StubServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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

    private fun call(op: String, json: String): JsonObject = JsonParser.parseString(ServerCalls.post(base + op, json)).asJsonObject

    private fun packet(localId: Long, emp: Int, desc: String, id: Int? = null) =
            """{"MblePrimaryKeyID":$localId,"PktCreatdEmpID":$emp,"Description":"$desc"${if (id != null) ",\"ID\":$id" else ""}}"""

    @Test
    fun jobUploadedAndFetchedBackWithItsPackets() {
        // SetMobileOperationJob1 as JSONService sends it (SetJobAlongWithPacketsDetailsRequest), unwrapped answer
        val upload = call("SetMobileOperationJob1", """{"mobileOperationJob":{"MobileJobDetails":{"JobId":0,"JobType":1,
            "ItemClassList":[${packet(11, 4, "Books")},${packet(12, 4, "Lamp")}]}},"DeviceID":"dev-1","SynchFor":0}""")
        assertEquals(1, upload["ErrorCode"].asInt)
        val jobId = upload["OutputID"].asInt

        val fetched = call("GetMobileOperationJobDetails", """{"JobID":"$jobId","DeviceID":"dev-1"}""")
        assertEquals(1, fetched.getAsJsonObject("MobileErrorMessage")["ErrorCode"].asInt)
        val details = fetched.getAsJsonObject("MobileJobDetails")
        val orderId = details["JobOrderId"].asInt
        val packets = details.getAsJsonArray("ItemClassList").map { it.asJsonObject }
        assertEquals(listOf(11L, 12L), packets.map { it["MblePrimaryKeyID"].asLong })
        assertTrue(packets.all { it["PktCreatdEmpID"].asInt == 4 && it["ID"].asInt > 0 && it["IndexID"].asInt > 0 })

        // packets-only sync (SynchFor 3) of the same job: packet 12 re-matched on its device keys, 13 new
        val again = call("SetMobileOperationJob1", """{"mobileOperationJob":{"MobileJobDetails":{"JobId":$jobId,"JobOrderId":$orderId,
            "ItemClassList":[${packet(12, 4, "Floor lamp")},${packet(13, 4, "Chair")}]}},"DeviceID":"dev-1","SynchFor":3}""")
        assertEquals(jobId, again["OutputID"].asInt)
        val held = call("GetMobileOperationJobDetails", """{"JobID":"$orderId","DeviceID":"dev-1"}""")
                .getAsJsonObject("MobileJobDetails").getAsJsonArray("ItemClassList").map { it.asJsonObject }
        assertEquals(listOf("Books", "Floor lamp", "Chair"), held.map { it["Description"].asString })
        assertEquals(packets[1]["ID"], held[1]["ID"])

        val unknown = call("GetMobileOperationJobDetails", """{"JobID":"999999","DeviceID":"dev-1"}""")
        assertEquals(-1, unknown.getAsJsonObject("MobileErrorMessage")["ErrorCode"].asInt)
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
