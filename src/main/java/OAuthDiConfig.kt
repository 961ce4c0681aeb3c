/*
 * Custom DI block for the state machine that applies platformOAuth2ManagerJvm to the main builder.
 */
import com.evrinor.common.client.compose.util.oauth2.platformOAuth2ManagerJvm
import org.kodein.di.DI

public object OAuthDiConfig: (DI.MainBuilder) -> Unit {
    override fun invoke(builder: DI.MainBuilder) {
        builder.platformOAuth2ManagerJvm()
    }
}
