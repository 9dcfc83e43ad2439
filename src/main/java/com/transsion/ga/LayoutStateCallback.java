/*
 * Receives window layout updates from Jetpack WindowManager and records fold information into
 * AthenaInfo. Only the first display feature is examined, and only when it is a FoldingFeature.
 * The screen type is filled in while AthenaInfo still has none, by reading the type field of
 * HardwareFoldingFeature and then the description field of its Type through reflection. Each
 * matching update then maps the fold state and orientation to a hinge code string.
 */
package com.transsion.ga;

import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowLayoutInfo;

import athena.AthenaInfo;

import java.lang.reflect.Field;
import java.util.List;

public class LayoutStateCallback implements Consumer<WindowLayoutInfo> {

    @Override
    public void accept(WindowLayoutInfo newLayoutInfo) {
        AthenaInfo.logger.d(" \n------------------------------------------------------------\n"
                +"LayoutStateChangeCallback accept : "+newLayoutInfo+"\n"
                +"------------------------------------------------------------\n");
        List<DisplayFeature> featureList = newLayoutInfo.getDisplayFeatures();
        // With an empty feature list nothing is written, so the hinge state and screen type keep
        // their previous values.
        if (featureList.size() > 0) {
            DisplayFeature feature = featureList.get(0);
            if (feature instanceof FoldingFeature) {
                FoldingFeature foldingFeature = (FoldingFeature) feature;
                // The reflective lookup runs only while the stored screen type is empty; if it
                // yields "", that empty value is stored and the lookup is tried again on the next
                // update.
                if(TextUtils.isEmpty(AthenaInfo.getScreenType())){
                    String desType ="";
                    try {
                        // Class and field names are matched as strings at runtime; if a name is
                        // not found the loops match nothing and desType stays "".
                        Class<?> hardwareClazz = Class.forName("androidx.window.layout.HardwareFoldingFeature");
                        Field[] hardwareFields  = hardwareClazz.getDeclaredFields();
                        Object typeObj = null;
                        for(Field field:hardwareFields){
                            if(field.getName().equals("type")){
                                field.setAccessible(true);
                                typeObj = field.get(foldingFeature);
                                break;
                            }
                        }
                        // Without a type value there is no description to read, so the Type class
                        // is not loaded and desType stays "".
                        if(null!=typeObj){
                            Class<?> hardwareTypeClazz = Class.forName("androidx.window.layout.HardwareFoldingFeature$Type");
                            Field[] typeFields = hardwareTypeClazz.getDeclaredFields();

                            for(Field field:typeFields){
                                if(field.getName().equals("description")){
                                    field.setAccessible(true);
                                    desType = (String)field.get(typeObj);
                                    break;
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        AthenaInfo.logger.e(e);
                    } catch (ClassNotFoundException e) {
                        AthenaInfo.logger.e(e);
                    }
                    // The description field can hold null, so it is turned into "" and
                    // setScreenType always receives a non-null string.
                    if(null==desType){
                        desType="";
                    }
                    AthenaInfo.setScreenType(desType);
                }
                //Fold state.Halfopened: Horizontal:4  Vertical:5
                boolean isHalfHor = foldingFeature != null
                        && foldingFeature.getState() == FoldingFeature.State.HALF_OPENED
                        && foldingFeature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL;
                // Example: state HALF_OPENED with orientation HORIZONTAL gives "4". Each match
                // returns right away, so the later checks never overwrite it.
                if (isHalfHor) {
                    AthenaInfo.setHingeState("4");
                    return;
                }
                boolean isHalfVer = foldingFeature != null
                        && foldingFeature.getState() == FoldingFeature.State.HALF_OPENED
                        && foldingFeature.getOrientation() == FoldingFeature.Orientation.VERTICAL;
                if (isHalfVer) {
                    AthenaInfo.setHingeState("5");
                    return;
                }
                //flat: Horizontal:3  Vertical:2
                boolean isFlatVer = foldingFeature != null
                        && foldingFeature.getState() == FoldingFeature.State.FLAT
                        && foldingFeature.getOrientation() == FoldingFeature.Orientation.VERTICAL;
                // Flat codes use the opposite order from the half-opened ones: FLAT with VERTICAL
                // gives "2" and FLAT with HORIZONTAL gives "3".
                if (isFlatVer) {
                    AthenaInfo.setHingeState("2");
                    return;
                }
                boolean isFlatHor = foldingFeature != null
                        && foldingFeature.getState() == FoldingFeature.State.FLAT
                        && foldingFeature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL;
                if (isFlatHor) {
                    AthenaInfo.setHingeState("3");
                    return;
                }
                // Any state and orientation pair not matched above falls through to "1".
                AthenaInfo.setHingeState("1");
            }
        }
    }


}
