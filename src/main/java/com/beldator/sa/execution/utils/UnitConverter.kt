package com.beldator.sa.execution.utils

import android.content.Context
import com.beldator.sa.execution.SurveyApp

const val KGM_2_LBS = 2.204623 //KGM to LBS
const val LBS_2_KGM = 0.453592 //LBS to KGM
const val CM_2_IN = 0.393701 //CM to IN
const val IN_2_CM = 2.54 //IN to CM
const val IN_2_FT = 0.083333 //IN to FT
const val FT_2_IN = 12.0 //FT to IN

const val CM_2_FT = 0.0328084 //CM to FT
const val FT_2_CM = 30.48 //FT to CM
const val CBF_2_CBM = 0.0283168199 //CuFt to Cbm
const val CBM_2_CBF = 35.3147 //Cbm to CuFt

const val SQ_METER_TO_SQ_FEET = 10.764
const val SQ_FEET_TO_SQ_METER = 0.092903

/**
 * Chargeable weight per Cbm: 1 Cbm gives 167, and 35.3147 CuFt (about 1 Cbm) also gives about 167.
 */
const val CBM_GROSS_2_CHARGEABLE = 167

// Unit ids used below: 1 sq ft, 2 sq mtr, 3 CuFt, 4 Cbm (13 and 16 convert like 3 and 4),
// 5 lbs, 14 kgm, 17 inch, 18 ft, 19 cm


/**
 * Convert Volume to Package default Unit
 * @param value : min value : 0, so no default value needed
 * @param fromUnit volume unit of value
 */
fun convertVolumeToDefault(value: Double, fromUnit: Int): Double {
    val ctx = SurveyApp.mContext
    val pref = ctx.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    // Falls back to unit 3 (CuFt) when no default is stored.
    val volUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)

    return convertVolume(value, fromUnit, volUnit)
}

/**
 * Convert Weight to Package default Unit
 * @param value : min value : 0, so no default value needed
 * @param fromUnit weight unit of value
 */
fun convertWeightToDefault(value: Double, fromUnit: Int): Double {
    val ctx = SurveyApp.mContext
    val pref = ctx.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    // Falls back to unit 14 (kgm) when no default is stored.
    val volUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)

    return convertWeight(value, fromUnit, volUnit)
}

/**
 * Convert Length/Width/Height value to Package default Unit
 * @param value : min value : 0, so no default value needed
 * @param fromUnit length unit of value
 */
fun convertLengthToFefault(value: Double, fromUnit: Int): Double {
    val ctx = SurveyApp.mContext
    val pref = ctx.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    // Falls back to unit 18 (ft) when no default is stored.
    val lbhUnit = pref.getInt("com.beldator.sa.survey.DefaultLbhUnit", 18)
    return convertLength(value, fromUnit, lbhUnit)
}


fun convertToChargeableWeight(volume: Double, volUnit: Int): Double {
    // Whatever the input unit, the volume is converted to Cbm (4) first. An unconvertible unit
    // gives 0.0, so the result is 0.0.
    val volInCbm = convertVolume(volume, volUnit, 4)
    return (volInCbm * CBM_GROSS_2_CHARGEABLE)
}


/**
 * Convert Volume to Weight with given Density
 * @param volume : min value : 0, so no default value needed
 * @param density of item
 */
fun convertVolumeToWeight(volume: Double, density: Float, volumeUnit: Int, weightUnit: Int): Double {
    val volInCft = convertVolume(volume, volumeUnit, 3)
    val weightInLbs = density * volInCft

    return convertWeight(weightInLbs, 5, weightUnit)
}

/**
 * Convert Weight to Volume with given Density
 * @param weight : min value : 0, so no default value needed
 * @param density of item
 */
fun convertWeightToVolume(weight: Double, density: Float, weightUnit: Int, volumeUnit: Int): Double {
    val weightInLbs = convertWeight(weight, weightUnit, 5)
    val volInCft = weightInLbs / density
    return convertVolume(volInCft, 3, volumeUnit)
}


/**
 * Convert Volume to according different Volume in different Flavors
 * @param value : min value : 0, so no default value needed
 * @param fromUnit unit of value
 * @param toUnit  target unit
 * @param maxHeight  height used between area and volume
 *
 * Area to volume multiplies by maxHeight, volume to area divides by it
 */
fun convertAreaVolume(value: Double, fromUnit: Int, toUnit: Int, maxHeight: Float = 1f): Double {

    // A maxHeight of 0 makes the area results Infinity or NaN.
    if (fromUnit == toUnit) return value

    if (fromUnit == 1 && toUnit == 2)
        return value * SQ_FEET_TO_SQ_METER
    else if (fromUnit == 2 && toUnit == 1)
        return value * SQ_METER_TO_SQ_FEET

    else if (fromUnit == 1 && toUnit == 3)
        return value * maxHeight
    else if (fromUnit == 2 && toUnit == 4)
        return value * maxHeight

    else if (fromUnit == 1 && toUnit == 4)
        // e.g. 100 sq ft at height 2.5 gives 100 × 0.092903 × 2.5 = 23.23.
        return value * SQ_FEET_TO_SQ_METER * maxHeight
    else if (fromUnit == 2 && toUnit == 3)
        // e.g. 10 sq m at height 8 gives 10 × 10.764 × 8 = 861.12.
        return value * SQ_METER_TO_SQ_FEET * maxHeight


    else if (fromUnit == 3 && toUnit == 1)
        return value / maxHeight
    else if (fromUnit == 4 && toUnit == 2)
        return value / maxHeight

    else if (fromUnit == 3 && toUnit == 2)
        return convertVolume(value, fromUnit, 4) / maxHeight
    else if (fromUnit == 4 && toUnit == 1)
        return convertVolume(value, fromUnit, 3) / maxHeight
    else {
        // All other pairs go through convertVolume, so pairs it does not know return 0.0.
        return convertVolume(value, fromUnit, toUnit)
    }
}


/**
 * Convert Length/Width/Height
 * @param value : min value : 0, so no default value needed
 * @param fromUnit unit of value
 * @param toUnit  target unit
 */
fun convertLength(value: Double, fromUnit: Int, toUnit: Int): Double {

    val mCoff =
            if (fromUnit == toUnit) {
                return value
            } else {
                if (fromUnit == 18 && toUnit == 17)
                    FT_2_IN
                else if (fromUnit == 17 && toUnit == 18)
                    IN_2_FT
                else if (fromUnit == 18 && toUnit == 19)
                    FT_2_CM
                else if (fromUnit == 19 && toUnit == 18)
                    CM_2_FT
                else if (fromUnit == 17 && toUnit == 19)
                    IN_2_CM
                else if (fromUnit == 19 && toUnit == 17)
                    CM_2_IN
                else
                    return value
            }

    return value * mCoff
}


/** The same conversion for a Float value, as most callers hold one. */
fun convertVolume(value: Float, fromUnit: Int, toUnit: Int): Double =
    convertVolume(value.toDouble(), fromUnit, toUnit)

/** The same conversion for a Float value, as most callers hold one. */
fun convertWeight(value: Float, fromUnit: Int, toUnit: Int): Double =
    convertWeight(value.toDouble(), fromUnit, toUnit)

/** Extension forms of the conversions, as some callers write them. */
@JvmName("convertVolumeOf")
fun Double.convertVolume(fromUnit: Int, toUnit: Int): Double = convertVolume(this, fromUnit, toUnit)

@JvmName("convertVolumeOfFloat")
fun Float.convertVolume(fromUnit: Int, toUnit: Int): Double = convertVolume(this.toDouble(), fromUnit, toUnit)

@JvmName("convertWeightOf")
fun Double.convertWeight(fromUnit: Int, toUnit: Int): Double = convertWeight(this, fromUnit, toUnit)

@JvmName("convertWeightOfFloat")
fun Float.convertWeight(fromUnit: Int, toUnit: Int): Double = convertWeight(this.toDouble(), fromUnit, toUnit)

@JvmName("convertToChargeableWeightOf")
fun Double.convertToChargeableWeight(volUnit: Int): Double = convertToChargeableWeight(this, volUnit)

fun convertVolumeToWeight(volume: Float, density: Float, volumeUnit: Int, weightUnit: Int): Double =
    convertVolumeToWeight(volume.toDouble(), density, volumeUnit, weightUnit)

fun convertWeightToVolume(weight: Float, density: Float, weightUnit: Int, volumeUnit: Int): Double =
    convertWeightToVolume(weight.toDouble(), density, weightUnit, volumeUnit)

/**
 * Convert Volume to according different Volume in different Flavors
 * @param value : min value : 0, so no default value needed
 * @param fromUnit unit of value
 * @param toUnit   target unit
 * @return converted value, 0.0 when the units can't be converted
 */
fun convertVolume(value: Double, fromUnit: Int, toUnit: Int): Double {

    val mCoff =
            if (fromUnit == toUnit) {
                return value
            } else {
                if ((fromUnit == 3 || fromUnit == 13) &&
                        (toUnit == 4 || toUnit == 16))
                    // e.g. 100 CuFt × 0.0283168199 = 2.83168 Cbm.
                    CBF_2_CBM
                else if ((fromUnit == 4 || fromUnit == 16) &&
                        (toUnit == 3 || toUnit == 13))
                    CBM_2_CBF

                else if (fromUnit == 4 && toUnit == 16 ||
                        (fromUnit == 16 && toUnit == 4))
                    return value
                else if (fromUnit == 3 && toUnit == 13 ||
                        (fromUnit == 13 && toUnit == 3))
                    return value
                else
                    return 0.0
            }

    return value * mCoff
}


/**
 * Convert Weight to according different Weight in different Flavors
 * @param value : min value : 0, so no default value needed
 * @param fromUnit unit of value
 * @param toUnit  target unit
 */
fun convertWeight(value: Double, fromUnit: Int, toUnit: Int): Double {
    val mCoff =
            if (fromUnit == toUnit) {
                return value
            } else {
                if (fromUnit == 5 && toUnit == 14)
                    // e.g. 100 lbs × 0.453592 = 45.3592 kgm.
                    LBS_2_KGM
                else if (fromUnit == 14 && toUnit == 5)
                    KGM_2_LBS
                else
                    return 0.0
            }
    return value * mCoff
}
