/*
 * Tests one job's round trip through the data sources. The job is written with an enquiry, two
 * addresses, a customer mapping and two packets, then read back whole by id and deleted. Its child
 * rows are then counted straight from execution.db, so rows the data sources no longer return
 * still show up.
 */
package com.beldator.sa.execution.data

import com.beldator.sa.execution.data.DataTestSupport.app
import com.beldator.sa.execution.data.DataTestSupport.count
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.TransportType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A job with its customer, addresses and packets is stored, read back and deleted with them. */
@RunWith(RobolectricTestRunner::class)
class JobLifecycleTest {

    /**
     * Only city and state vary, so each assertion can tell the origin, destination and customer
     * addresses apart.
     */
    private fun address(city: String, state: String) = JobAddress().apply {
        this.city = city; this.state = state; this.address = "1 Main Street"; this.country = "Germany"
    }

    @Test
    fun jobIsCreatedReadBackAndDeletedWithItsChildren() {
        // The third and fourth arguments are read back below as the enquiry's origin and
        // destination.
        val job = app.mJobDataSource.createOrUpdateJob(Job().apply { job_start_date = "01/02/2026"; transportType = TransportType.AIR },
                JobEnquiry().apply { service_type = 7 }, address("Berlin", "Berlin"), address("Munich", "Bavaria"))!!
        val customer = JobCustomer().apply {
            id = 0; name = "Ann"; mobileNumber = "555"; email = "ann@example.com"; address = address("Hamburg", "Hamburg")
        }
        app.mJobCustomerMappingDataSource.createOrUpdateCustomerMapping(job, customer, JobCustomer(), JobCustomer())
        // Two packets tied to the new job by its id, named Box 0 and Box 1.
        repeat(2) { n -> app.mPacketDataSource.create(Packet().apply { jobId = job.id; name = "Box $n"; packetType = 1 }) }

        val read = app.mJobDataSource.getCompleteJobById(job.id)
        assertEquals("01/02/2026", read.job_start_date)
        assertEquals(TransportType.AIR, read.transportType)
        assertTrue(app.mJobDataSource.isStorageJobExist)
        assertEquals("Ann", read.jobCustomer!!.name)
        assertEquals("Hamburg", read.jobCustomer!!.address!!.city)
        val enquiry = read.jobEnquiry!!
        assertEquals("Berlin", enquiry.originAddress!!.city)
        assertEquals("Bavaria", enquiry.destAddress!!.state)
        // Sorted, so the read order of packets does not matter; a null name becomes empty text.
        assertEquals(listOf("Box 0", "Box 1"), read.packets!!.map { it.name ?: "" }.sorted())

        // The fully read job is passed, so the enquiry and its address ids stay at hand for the
        // counts below.
        app.mJobDataSource.deleteSurvey(read)
        val db = app.openOrCreateDatabase("execution.db", 0, null)
        assertNull(app.mJobDataSource.getJob(job.id))
        // Each count must be 0: the job's packets, its enquiry and its customer mapping are all
        // deleted along with it.
        assertEquals(0, count(db, "packet", "packet_job_id = ?", job.id.toString()))
        assertEquals(0, count(db, "jobEnquiry", "_id = ?", enquiry.id.toString()))
        assertEquals(0, count(db, "job_customer_mapping", "job_id = ?", job.id.toString()))
        // Both address rows must be gone, matched by the origin and destination ids the enquiry
        // held.
        assertEquals(0, count(db, "address", "_id IN (?, ?)", enquiry.origin_address_id.toString(), enquiry.dest_address_id.toString()))
    }
}
