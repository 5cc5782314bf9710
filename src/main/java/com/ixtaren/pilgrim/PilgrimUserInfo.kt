package com.ixtaren.pilgrim

import java.util.Date

/**
 * Optional user metadata to provide to Pilgrim.
 *
 * The reserved keys "userId", "birthday" and "gender" can only be set through their dedicated setters.
 */
class PilgrimUserInfo : HashMap<String, String>(3) {

    /**
     * Supported user genders
     */
    enum class Gender {
        MALE, FEMALE, NOT_SPECIFIED
    }

    /**
     * Sets the id of the user
     *
     * @param userId id of the user
     */
    var userId: String?
        get() = get("userId")
        set(userId) {
            // These setters call super.put because the overridden put rejects the reserved keys.
            if (userId == null) super.remove("userId") else super.put("userId", userId)
        }

    /**
     * Sets the birthday of the user
     *
     * @param date birthday, stored as its timestamp in milliseconds.
     */
    fun setBirthday(date: Date) {
        // The map holds only strings, so the birthday is kept as the millisecond timestamp in
        // decimal text.
        super.put("birthday", date.time.toString())
    }

    /**
     * Sets the gender of the user. [Gender.NOT_SPECIFIED] stores nothing.
     *
     * @param gender gender
     */
    fun setGender(gender: Gender) {
        // NOT_SPECIFIED removes nothing, so an earlier stored gender stays.
        when (gender) {
            Gender.MALE -> super.put("gender", "male")
            Gender.FEMALE -> super.put("gender", "female")
            else -> {}
        }
    }

    override fun put(key: String, value: String): String? {
        if (key == "gender" || key == "userId" || key == "birthday") {
            // Reserved keys are blocked here so their values keep the format the setters produce.
            throw IllegalStateException(("Please use provided settings for this key"))
        } else {
            return super.put(key, value)
        }
    }
}
