/*
 * Configures a kotlinx JsonBuilder so that structured, non-primitive map keys are allowed and
 * UByteArray values marked contextual use UByteArraySerializer.
 */
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlin.UByteArray
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule

public object JsonConfig : (JsonBuilder) -> Unit {

    public override fun invoke(json: JsonBuilder) {

        json.allowStructuredMapKeys = true

        json.serializersModule = SerializersModule {
            contextual(UByteArray::class, UByteArraySerializer)
        }


    }
}
