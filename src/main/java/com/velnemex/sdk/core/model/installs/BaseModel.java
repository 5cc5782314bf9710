/*
 * Base for the install models App, Device, Install and OperatingSystem, giving them value equality
 * by reading fields through reflection. The subclasses define no equals of their own.
 */
package com.velnemex.sdk.core.model.installs;

import java.lang.reflect.Field;

public class BaseModel {
    public BaseModel() {
    }

    // Field-by-field comparison through reflection, relying on the declared field order
    @Override
    public boolean equals(Object o) {
        // Accepts o only when it is an instance of this object's runtime class, so a subclass
        // instance can pass. Null fails here.
        if ((o == null) || (!(this.getClass().isInstance(o)))) {
            return false;
        }

        // getDeclaredFields returns only the fields declared on each runtime class, not inherited
        // ones. The loop pairs the two arrays by index and runs over the other object's count.
        Field[] otherFields = o.getClass().getDeclaredFields();
        Field[] thisFields = this.getClass().getDeclaredFields();
        try {
            for (int i = 0; i < otherFields.length; i++) {
                // Fields at the same index must have the identical type. Any mismatch ends the
                // comparison as unequal.
                if (otherFields[i].getType() == thisFields[i].getType()) {
                    // setAccessible lets Field.get read fields that are not public.
                    otherFields[i].setAccessible(true);
                    thisFields[i].setAccessible(true);

                    Object valueA = otherFields[i].get(o);
                    Object valueB = thisFields[i].get(this);

                    // Field.get boxes primitive values, so they are unwrapped for comparison. For
                    // example, two int fields holding 90 and 90 pass, while 90 and 91 return
                    // false.
                    if (otherFields[i].getType().isPrimitive()) {
                        if (valueA instanceof Integer && valueB instanceof Integer &&
                                ((Integer) valueA).intValue() != ((Integer) valueB).intValue()) {
                            return false;
                        } else if (valueA instanceof Boolean && valueB instanceof Boolean &&
                                ((Boolean) valueA).booleanValue() != ((Boolean) valueB).booleanValue()) {
                            return false;
                        } else if (valueA instanceof Double && valueB instanceof Double &&
                                ((Double) valueA).doubleValue() != ((Double) valueB).doubleValue()) {
                            return false;
                        } else if (valueA instanceof Character && valueB instanceof Character &&
                                ((Character) valueA).charValue() != ((Character) valueB).charValue()) {
                            return false;
                        } else if (valueA instanceof Long && valueB instanceof Long &&
                                ((Long) valueA).longValue() != ((Long) valueB).longValue()) {
                            return false;
                        } else if (valueA instanceof Float && valueB instanceof Float &&
                                ((Float) valueA).floatValue() != ((Float) valueB).floatValue()) {
                            return false;
                        } else if (valueA instanceof Byte && valueB instanceof Byte &&
                                ((Byte) valueA).byteValue() != ((Byte) valueB).byteValue()) {
                            return false;
                        }
                    } else if ((valueA == null && valueB != null) || (valueA != null && !valueA.equals(valueB))) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (IllegalAccessException e) {
            // A reflective access failure is printed and treated as not equal.
            e.printStackTrace();
            return false;
        }

        // Reached only when no paired field differed.
        return true;
    }
}
