/*
 * Wraps the langdetect library. init loads the language profiles from a directory once per JVM,
 * and detect then guesses the language of a text, returning its language code, or null when
 * detection fails.
 */
package daltavel;

import com.cybozu.labs.langdetect.Detector;
import com.cybozu.labs.langdetect.DetectorFactory;
import com.cybozu.labs.langdetect.LangDetectException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LanguageDetector {
    
    private String profilesPath;
    /**
     * Static, so every instance shares it: after the first successful load, later init calls skip
     * loading, even when given a different path.
     */
    private static boolean loaded = false;
    
    public LanguageDetector(String profilesPath){
        this.profilesPath = profilesPath;
    }
    
    public void init(){
        try {
            if(!loaded){
                DetectorFactory.loadProfile(profilesPath);
                // Set only after loadProfile returns, so a failed load leaves it false and the
                // next init call tries again.
                loaded = true;
            }
        } catch (LangDetectException ex) {
            Logger.getLogger(LanguageDetector.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
     
    
    public String detect(String text){
        try {
            // A fresh Detector is made per call; create throws LangDetectException when no
            // profiles are loaded, which ends in the catch and returns null.
            Detector detector = DetectorFactory.create();
            detector.append(text);
            String result = detector.detect();
            System.out.println("Language detected: "+result);
            return result;
        } catch (LangDetectException ex) {
            System.err.println("Language could not be detected..");
            Logger.getLogger(LanguageDetector.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
}
