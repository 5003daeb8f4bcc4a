/*
 * Checks that an EditText holds non-blank text, first clearing any earlier error and marking the
 * field "Required" when trimmed input is empty.
 */
package tellazo.birthdaysongmaker;

import android.widget.EditText;

public class FieldValidator {


    public static boolean isNotEmpty(EditText name){
        String input = name.getText().toString().trim();
        boolean result = true;

        name.setError(null);
        if (input.length() == 0) {
            result = false;
            name.setError("Required");
        }
        return result;
    }
}
