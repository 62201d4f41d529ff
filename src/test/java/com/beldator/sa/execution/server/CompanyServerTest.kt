package com.beldator.sa.execution.server

import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodRecieveRequest
import com.beldator.sa.execution.ws.json.model.GetAllMobileGoodRecieveResponse
import com.beldator.sa.execution.ws.json.model.ItemClass
import com.beldator.sa.execution.ws.json.model.OperationGoodsMobile
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveRequest
import com.beldator.sa.execution.ws.json.model.SetMobileGoodRecieveResponse
import com.beldator.sa.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

/**
 * The company server stores what JSONService sends and answers from what it holds. Job upload and
 * fetch, master data, device token, position and image upload are shown through the app's own
 * classes in sync/ (SyncUploadTest, PushMessageTest, MasterDataSyncTest); the goods receive's
 * upload in warehouses/GoodsReceiveReturnTest. Here: the goods receives the server holds for a job.
 */
class CompanyServerTest {

    private val server = StubServer.shared()
    private val base = "http://${server.serverAddress}/wcf/MobileSynchronize.svc/MobileSurvey/"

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
}
