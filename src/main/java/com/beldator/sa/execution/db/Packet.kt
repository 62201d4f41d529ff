/*
 * Holds one packet's record as mutable fields and lets it travel between Android components as a
 * Parcelable. It implements AlbumPhoto so photo screens can show its display name and photo list,
 * and Cloneable for quick shallow copies. The Parcel constructor and writeToParcel carry the same
 * fields in the same order, and CREATOR hands incoming parcels to that constructor. packetIndex
 * reads a number out of the label text.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable
import com.beldator.sa.execution.customInterface.AlbumPhoto

class Packet : AlbumPhoto, Cloneable, Parcelable {

    var isDamage: Int? = null
    /**
     * Stays non-null from construction on: the Parcel constructor replaces it with the list
     * rebuilt from Photo.CREATOR, and getAllPhotos hands out this same instance.
     */
    var photos: MutableList<Photo> = ArrayList()
    /**
     * The id fields start at -1 until assigned, and a parcel round trip carries whatever value
     * they hold.
     */
    var id: Long = -1
    var jobId: Long = -1
    var surveyId: Long = -1
    var taskId: Long = -1
    var importPacketId: Long = -1
    var importPacketRefId: Long = -1
    var bayId: Long = -1
    var refId: Long = -1
    var loadingVehicleId: Long = -1
    var labelNo = 0
    var referenceNumber: String? = null
    var isIns = 0
    var isGoodReceived = 0
    var isLoad = 0
    var isUnLoad = 0
    var isUnPack = 0
    var isGoodReturn = 0
    var isDirect = 0
    var deliveryNoteId = 0
    var batchNo: String? = ""
    var returnDate: String? = ""
    var shortNamePackingType: String? = ""
    var isLocked: Int = 0
    var isValuable: Int = 0
    var childPktIds: String? = null
    var packedBy: String? = null
    var packetScanId: String? = null
    var importVehicleId: Long = 0
    var packetType: Int = 0
    var type: String? = null
    var packingType: String? = null
    var name: String? = null
    var label: String? = null
    var netVol: Float = 0.toFloat()
    var wt: Float = 0.toFloat()
    var netVolUnit: Int = 0
    var wtUnit: Int = 0
    var chargeabelWeight: Float = 0.toFloat()
    var chargeableUnit: Int = 0
    var grossVol: Float = 0.toFloat()
    var grossVolUnit: Int = 0
    var isMultipleFlag: Int = 0
    var quantity: Int = 0
    var density: Float = 0.toFloat()
    var description: String? = null
    var isHide: Int = 0
    var cartonSize: String? = null
    var multiPacketMode: String? = null
    var length: Float = 0.toFloat()
    var breadth: Float = 0.toFloat()
    var height: Float = 0.toFloat()
    var lbhUnit: Int = 0
    var vehicleMake: String? = null
    var vehicleModel: String? = null
    var petBreed: String? = null
    var petA: Float = 0.toFloat()
    var petB: Float = 0.toFloat()
    var petC: Float = 0.toFloat()
    var petD: Float = 0.toFloat()
    var isKen: Int = 0
    var abcdUnit: Int = 0
    var insDeclared: Float = 0.toFloat()
    var insPercent: Float = 0.toFloat()
    var insAmount: Float = 0.toFloat()
    var originConditionCode: String? = null
    var destConditionCode: String? = null
    var roomType: String? = null
    var itemDetails: String? = null
    var originSeatNo: String? = null
    var destSeatNo: String? = null
    var originFloorNo: String? = null
    var destFloorNo: String? = null
    var remoteStatus: Int = 0
    /**
     * Nullable, but writeToParcel writes -1 for null and the Parcel constructor reads a plain Int
     * back, so after a round trip null becomes -1; pktCreatdEmpID behaves the same way.
     */
    var mobileReferId: Int? = null
    var pktCreatdEmpID: Int? = null
    var expiryDate: String? = null
    var receivedDate: String? = null
    var handyman: String? = null
    var multiAddressId: Long = 0
    var articleName: String? = null
    var isFromApp: Int = 0
    var isFromMobile: Int = 0
    var indexID: Int = 0
    var unitVolume: Float = 0.toFloat()
    var vehicleDetails: VehicleDetails? = null
    var isNoVolume: Int = 0
    var expectedOutDate: String? = null
    var storageStatus: Int = 0
    var storageOperationType: Int = 0
    var isSynched: Int = 0
    var isDeleted: Int = 0

    /**
     * Packet type 0 shows name, and every other type shows label; for example, a type 2 packet
     * with name "Sofa" and label "Room_3" displays "Room_3".
     */
    override fun getItemName(): String? {
        return if (this.packetType == 0) this.name else this.label
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove photos change this packet.
     */
    override fun getAllPhotos(): List<Photo> {
        return photos
    }

    /**
     * deliveryNoteId starts at -1 here even though its declaration gives 0; the other assignments
     * repeat their declared values. The Parcel constructor runs this first and then overwrites
     * every field it reads.
     */
    constructor() {
        this.labelNo = 0
        this.isDirect = 0
        this.deliveryNoteId = -1
        this.isLocked = 0
        this.isValuable = 0
    }

    /**
     * Object.clone makes a shallow copy: the clone shares the photos list and the vehicleDetails
     * object with the original, so changing either one through one packet shows in the other.
     */
    public override fun clone(): Packet {
        return super.clone() as Packet
    }

    // Number taken from the label: the part after the last "_", otherwise the whole label
    // (or its first space-separated word for packet types 4 and 5); 0 if it can't be read.
    val packetIndex: Int
        get() {
            var packetIdx = 0
            // A null label or any nonzero isDeleted skips parsing entirely, so deleted packets
            // always report 0.
            if (this.label != null && this.isDeleted == 0) {
                if (this.label!!.contains("_", true)) {
                    // Takes the text after the last underscore and trims it. "Box_A_ 12 " gives
                    // 12, and "Box_x" gives 0 because toIntOrNull returns null.
                    packetIdx = this.label!!.substring(this.label!!.lastIndexOf("_") + 1).trim { it <= ' ' }.toIntOrNull() ?: 0
                } else {
                    try {
                        // For types 4 and 5, "3 of 10" gives 3. Other types need the whole label
                        // to be an integer, so "3 of 10" throws, the catch below leaves 0, and a
                        // label with a leading space ends the same way because its first split
                        // part is empty.
                        packetIdx = if (this.packetType == 4 || this.packetType == 5) this.label!!.split(" ")[0].toInt() else
                            Integer.parseInt(this.label!!)
                    } catch (e: NumberFormatException) {
                    }

                }
            }
            return packetIdx
        }

    /**
     * Parcel fields carry no names or tags, so this must read exactly the types and order that
     * writeToParcel writes; a mismatch silently shifts later values into the wrong fields. The
     * order differs from the declaration order, with taskId after refId and bayId near the end.
     */
    constructor(`in`: Parcel) : this() {
        id = `in`.readLong()
        jobId = `in`.readLong()
        surveyId = `in`.readLong()
        importPacketId = `in`.readLong()
        importPacketRefId = `in`.readLong()
        refId = `in`.readLong()
        taskId = `in`.readLong()
        loadingVehicleId = `in`.readLong()
        childPktIds = `in`.readString()
        packedBy = `in`.readString()
        packetScanId = `in`.readString()
        importVehicleId = `in`.readLong()
        packetType = `in`.readInt()
        type = `in`.readString()
        packingType = `in`.readString()
        name = `in`.readString()
        label = `in`.readString()
        netVol = `in`.readFloat()
        wt = `in`.readFloat()
        netVolUnit = `in`.readInt()
        wtUnit = `in`.readInt()
        chargeabelWeight = `in`.readFloat()
        chargeableUnit = `in`.readInt()
        grossVol = `in`.readFloat()
        grossVolUnit = `in`.readInt()
        isMultipleFlag = `in`.readInt()
        quantity = `in`.readInt()
        density = `in`.readFloat()
        description = `in`.readString()
        isUnPack = `in`.readInt()
        isLoad = `in`.readInt()
        isUnLoad = `in`.readInt()
        isHide = `in`.readInt()
        cartonSize = `in`.readString()
        multiPacketMode = `in`.readString()
        length = `in`.readFloat()
        breadth = `in`.readFloat()
        height = `in`.readFloat()
        lbhUnit = `in`.readInt()
        vehicleMake = `in`.readString()
        vehicleModel = `in`.readString()
        petBreed = `in`.readString()
        petA = `in`.readFloat()
        petB = `in`.readFloat()
        petC = `in`.readFloat()
        petD = `in`.readFloat()
        isKen = `in`.readInt()
        abcdUnit = `in`.readInt()
        isIns = `in`.readInt()
        insDeclared = `in`.readFloat()
        insPercent = `in`.readFloat()
        insAmount = `in`.readFloat()
        isGoodReceived = `in`.readInt()
        isGoodReturn = `in`.readInt()
        labelNo = `in`.readInt()
        originConditionCode = `in`.readString()
        destConditionCode = `in`.readString()
        roomType = `in`.readString()
        itemDetails = `in`.readString()
        // Rebuilds the list with Photo.CREATOR; the !! throws only if the parcel held a null list,
        // which writeToParcel never writes because photos is non-null.
        photos = `in`.createTypedArrayList(Photo.CREATOR)!!
        isDirect = `in`.readInt()
        deliveryNoteId = `in`.readInt()
        originSeatNo = `in`.readString()
        destSeatNo = `in`.readString()
        originFloorNo = `in`.readString()
        destFloorNo = `in`.readString()
        remoteStatus = `in`.readInt()
        // Reads -1 here wherever writeToParcel stored null, so no null comes back.
        mobileReferId = `in`.readInt()
        pktCreatdEmpID = `in`.readInt()
        bayId = `in`.readLong()
        expiryDate = `in`.readString()
        receivedDate = `in`.readString()
        handyman = `in`.readString()
        multiAddressId = `in`.readLong()
        articleName = `in`.readString()
        isFromApp = `in`.readInt()
        isFromMobile = `in`.readInt()
        indexID = `in`.readInt()
        unitVolume = `in`.readFloat()
        // Uses VehicleDetails' class loader to resolve the class name that writeParcelable stored,
        // and gets null back when vehicleDetails was null.
        vehicleDetails = `in`.readParcelable(VehicleDetails::class.java.classLoader)
        isNoVolume = `in`.readInt()
        expectedOutDate = `in`.readString()
        storageStatus = `in`.readInt()
        batchNo = `in`.readString()
        storageOperationType = `in`.readInt()
        returnDate = `in`.readString()
        isSynched = `in`.readInt()
        isDeleted = `in`.readInt()
        isLocked = `in`.readInt()
        isValuable = `in`.readInt()
    }

    /**
     * Any new field must be written here and read in the Parcel constructor at the same position
     * with the same type, or every field after it is misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(jobId)
        dest.writeLong(surveyId)
        dest.writeLong(importPacketId)
        dest.writeLong(importPacketRefId)
        dest.writeLong(refId)
        dest.writeLong(taskId)
        dest.writeLong(loadingVehicleId)
        dest.writeString(childPktIds)
        dest.writeString(packedBy)
        dest.writeString(packetScanId)
        dest.writeLong(importVehicleId)
        dest.writeInt(packetType)
        dest.writeString(type)
        dest.writeString(packingType)
        dest.writeString(name)
        dest.writeString(label)
        dest.writeFloat(netVol)
        dest.writeFloat(wt)
        dest.writeInt(netVolUnit)
        dest.writeInt(wtUnit)
        dest.writeFloat(chargeabelWeight)
        dest.writeInt(chargeableUnit)
        dest.writeFloat(grossVol)
        dest.writeInt(grossVolUnit)
        dest.writeInt(isMultipleFlag)
        dest.writeInt(quantity)
        dest.writeFloat(density)
        dest.writeString(description)
        dest.writeInt(isUnPack)
        dest.writeInt(isLoad)
        dest.writeInt(isUnLoad)
        dest.writeInt(isHide)
        dest.writeString(cartonSize)
        dest.writeString(multiPacketMode)
        dest.writeFloat(length)
        dest.writeFloat(breadth)
        dest.writeFloat(height)
        dest.writeInt(lbhUnit)
        dest.writeString(vehicleMake)
        dest.writeString(vehicleModel)
        dest.writeString(petBreed)
        dest.writeFloat(petA)
        dest.writeFloat(petB)
        dest.writeFloat(petC)
        dest.writeFloat(petD)
        dest.writeInt(isKen)
        dest.writeInt(abcdUnit)
        dest.writeInt(isIns)
        dest.writeFloat(insDeclared)
        dest.writeFloat(insPercent)
        dest.writeFloat(insAmount)
        dest.writeInt(isGoodReceived)
        dest.writeInt(isGoodReturn)
        dest.writeInt(labelNo)
        dest.writeString(originConditionCode)
        dest.writeString(destConditionCode)
        dest.writeString(roomType)
        dest.writeString(itemDetails)
        // Writes the list length followed by each Photo, which createTypedArrayList in the
        // constructor expects.
        dest.writeTypedList(photos)
        dest.writeInt(isDirect)
        dest.writeInt(deliveryNoteId)
        dest.writeString(originSeatNo)
        dest.writeString(destSeatNo)
        dest.writeString(originFloorNo)
        dest.writeString(destFloorNo)
        dest.writeInt(remoteStatus)
        // Parcel.writeInt takes no null, so a missing mobileReferId is stored as -1.
        dest.writeInt(if (mobileReferId == null) -1 else mobileReferId!!)
        dest.writeInt(if (pktCreatdEmpID == null) -1 else pktCreatdEmpID!!)
        dest.writeLong(bayId)
        dest.writeString(expiryDate)
        dest.writeString(receivedDate)
        dest.writeString(handyman)
        dest.writeLong(multiAddressId)
        dest.writeString(articleName)
        dest.writeInt(isFromApp)
        dest.writeInt(isFromMobile)
        dest.writeInt(indexID)

        dest.writeFloat(unitVolume)
        // Writes the object's class name before its contents, so the reader can find its creator;
        // null is allowed and is stored as a null marker.
        dest.writeParcelable(vehicleDetails, flags)
        dest.writeInt(isNoVolume)
        dest.writeString(expectedOutDate)
        dest.writeInt(storageStatus)
        dest.writeString(batchNo)
        dest.writeInt(storageOperationType)
        dest.writeString(returnDate)
        dest.writeInt(isSynched)
        dest.writeInt(isDeleted)
        dest.writeInt(isLocked)
        dest.writeInt(isValuable)
    }

    /**
     * Returns 0 because the parcel holds only plain values and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Packet> = object : Parcelable.Creator<Packet> {
            override fun createFromParcel(`in`: Parcel): Packet {
                return Packet(`in`)
            }

            // Returns an array of nulls that the framework fills when it unparcels arrays of
            // packets.
            override fun newArray(size: Int): Array<Packet?> {
                return arrayOfNulls(size)
            }
        }
    }
}
