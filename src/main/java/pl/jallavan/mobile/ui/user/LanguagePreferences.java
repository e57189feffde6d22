/*
 * Persists the user's preferred language as a code string in SharedPreferences and applies it to
 * the app's resources. The Language enum maps each code to a display-name string and a flag
 * drawable. saveLanguage writes the code; updateLanguageConfiguration reads it back, turns it into
 * a Locale and sets it as the process default and on the given Context's resources. With no saved
 * code, the configuration is left alone, and getSelectedLanguageName reports the system-language
 * label.
 */
package pl.jallavan.mobile.ui.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

import javax.inject.Inject;

import pl.jallavan.mobile.R;

public class LanguagePreferences {

    public enum Language {
        EN("en", R.string.language_english, R.drawable.flag_uk),
        PL_PL("pl_PL", R.string.language_polish, R.drawable.flag_poland);

        private final String code;
        private final int resourceName;
        private final int resourceAvatar;
        Language(String code, int resourceName, int resourceAvatar) {
            this.code = code;
            this.resourceName = resourceName;
            this.resourceAvatar = resourceAvatar;
        }

        public String getCode() {
            return code;
        }

        public int getResourceName() {
            return resourceName;
        }

        public int getResourceAvatar() {
            return resourceAvatar;
        }

        /**
         * Returns null for a null or unknown code, because equals on a stored code is false for
         * both.
         */
        public static Language getByCode(String code) {
            for (Language language : Language.values()) {
                if (language.getCode().equals(code))
                    return language;
            }
            return null;
        }
    }

    private final SharedPreferences sharedPreferences;

    @Inject
    public LanguagePreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public void saveLanguage(Language language) {
        // commit writes synchronously, so a following read sees the new code.
        sharedPreferences.edit().putString("pref_preferred_language", language.code).commit();
    }

    public void updateLanguageConfiguration(Context context) {
        String savedLang = getSelectedLanguageCode();
        // No saved choice: the current locale, such as the system one, stays in effect.
        if (savedLang == null)
            return;
        // "pl_PL" splits into ["pl", "PL"] and becomes Locale("pl", "PL"); "en" stays one part and
        // becomes Locale("en"); any further parts are ignored.
        String[] lngWithDialect = savedLang.split("_");
        Locale locale;
        if (lngWithDialect.length == 2)
            locale = new Locale(lngWithDialect[0], lngWithDialect[1]);
        else
            locale = new Locale(lngWithDialect[0]);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    private String getSelectedLanguageCode() {
        return sharedPreferences.getString("pref_preferred_language", null);
    }

    public int getSelectedLanguageName() {
        Language lng = Language.getByCode(getSelectedLanguageCode());
        // Falls back to the system-language label when no code is saved or the saved code matches
        // no Language.
        return lng == null ? R.string.system_language : lng.getResourceName();
    }

    public Language getSelectedLanguage() {
        return Language.getByCode(getSelectedLanguageCode());
    }
}
