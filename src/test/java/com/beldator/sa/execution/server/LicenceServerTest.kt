/*
 * One test posts every licence operation through ServerCalls to StubServer's licence URL and
 * checks that each answer carries a refusal. Each answer is read by the app's own response model,
 * so field names and types must match what those models expect. The operations cover getting a
 * licence, checking availability, inserting, fetching and updating a user, and moving a trial
 * licence to paid. Re-registering and sending mail have no request class used here, so their
 * bodies are posted as literal JSON and parsed with ServerCalls.READ.
 */
package com.beldator.sa.execution.server

import com.beldator.sa.execution.ws.UserStatus
import com.beldator.sa.execution.ws.json.model.AvailabilityCheckRequest
import com.beldator.sa.execution.ws.json.model.AvailabilityCheckResponse
import com.beldator.sa.execution.ws.json.model.GetUserRequest
import com.beldator.sa.execution.ws.json.model.GetUserTempResponse
import com.beldator.sa.execution.ws.json.model.InsertUserRequest
import com.beldator.sa.execution.ws.json.model.InsertUserResponse
import com.beldator.sa.execution.ws.json.model.LicenseRequest
import com.beldator.sa.execution.ws.json.model.LicenseResponse
import com.beldator.sa.execution.ws.json.model.ReregisterUserResponse
import com.beldator.sa.execution.ws.json.model.SignUpResponse
import com.beldator.sa.execution.ws.json.model.UpdateTrialUserToPaidRequest
import com.beldator.sa.execution.ws.json.model.UpdateTrialUserToPaidResponse
import com.beldator.sa.execution.ws.json.model.UpdateUserRequest
import com.beldator.sa.execution.ws.json.model.UpdateUserResponse
import com.beldator.sa.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The licence stand-in refuses every request, in the form the app's response models read. */
class LicenceServerTest {

    @Test
    fun everyLicenceRequestIsRefused() {
        // JSONService joins R.string.webservice_ip ("http://127.0.0.1:8089/licence/") and "/Op"
        val base = StubServer.shared().licenceUrl + "/"
        val key = "ANY-KEY-1234"

        val licence = ServerCalls.post(base + "GetLicense", LicenseRequest(key), LicenseResponse::class.java)
        assertNull(licence.getGetLicenseResult()) // no WCF name, no server address

        val availability = ServerCalls.post(base + "AvailabilityCheck1",
                AvailabilityCheckRequest("a@b.c", "123", "device", 3, 1, key), AvailabilityCheckResponse::class.java)
        // The status is turned into UserStatus through fromInt. The !! fails first if the answer
        // carries no status at all.
        assertEquals(UserStatus.NOT_REGISTERED, UserStatus.fromInt(availability.mStatus!!))
        assertEquals(0, availability.availabilityCheckResult)

        val insert = ServerCalls.post(base + "InsertUser2",
                InsertUserRequest("n", "a@b.c", "123", "device", key, "1.0", 1, 1, 1, null), InsertUserResponse::class.java)
        assertEquals(2, insert.mInsertUserResult) // invalid licence

        // This request carries no licence key; the refusal shows as a null user rather than an
        // error code.
        val user = ServerCalls.post(base + "GetUserNew1", GetUserRequest("device", 3, "1.0"), GetUserTempResponse::class.java)
        assertNull(user.mGetUserResult)

        val update = ServerCalls.post(base + "UpdateUser1",
                UpdateUserRequest("a@b.c", "123", "device", key, 1, null), UpdateUserResponse::class.java)
        // Update refuses with the same code 2 as insert.
        assertEquals(2, update.getmUpdateUserResult())

        val paid = ServerCalls.post(base + "UpdateTrialUserToPaid", UpdateTrialUserToPaidRequest(key, "7"),
                UpdateTrialUserToPaidResponse::class.java).updateTrialUserToPaidResult
        // A refused trial-to-paid answer carries error code 2 and no licence object.
        assertEquals(2, paid.errorCode)
        assertNull(paid.license)

        // The body is a literal string, so the field names sent are exactly NewEmail, LicenseCode
        // and DeviceID.
        val reregister = ServerCalls.READ.fromJson(ServerCalls.post(base + "ReregisterUser2",
                """{"NewEmail":"a@b.c","LicenseCode":"$key","DeviceID":"device"}"""), ReregisterUserResponse::class.java)
        assertEquals(2, reregister.mReregisterUserResult)

        val mail = ServerCalls.READ.fromJson(ServerCalls.post(base + "SendMail", """{"Name":"n","Email":"a@b.c"}"""),
                SignUpResponse::class.java)
        // Comparing with false rather than asserting false also fails when mSendMailResult is
        // null.
        assertEquals(false, mail.mSendMailResult)
    }
}
