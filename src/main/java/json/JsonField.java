package json;

import com.google.gson.FieldNamingStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON key of a model field. Gson reads it through NAMING; fields without it keep their name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    String value();

    FieldNamingStrategy NAMING = field -> {
        JsonField key = field.getAnnotation(JsonField.class);
        return key != null ? key.value() : field.getName();
    };
}
