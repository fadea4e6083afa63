/*
 * Describes one screen change as a Context plus a ready Intent. The static factories here build it
 * through NavigationBuilder, and NavigationManager.navigate(Navigation) starts it. Each factory
 * fixes the target activity, the extras it is started with and, for the home screen, the flags.
 */
package it.daldelin.worker.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import it.daldelin.trenkpluslib.models.entity.TWMeetingSettingModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneModel;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.MeetingActivity;
import it.daldelin.worker.ui.announces.AnnunciDettaglioActivity;
import it.daldelin.worker.ui.documento.DocumentoActivity;
import it.daldelin.worker.ui.formazione.FormazioneCorsoActivity;
import it.daldelin.worker.ui.rdc.RichiestaDisponibilitaActivity;

public class Navigation {
    /**
     * The same Context is used both to build the Intent and to start it.
     */
    public final Context context;
    public Intent intent;
    /**
     * Filled by the builder and copied into intent only inside build; NavigationManager starts
     * intent alone.
     */
    public Bundle extra;

    public Navigation(Context context) {
        this.context = context;
    }

    /**
     * CLEAR_TOP closes any activities above an existing HomeActivity instead of stacking another
     * copy on top.
     */
    public static Navigation toHomeActivity(Context c, String userName) {
        return new NavigationBuilder(c)
                .toActivity(HomeActivity.class)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withParam("user",userName)
                .build();
    }

    /**
     * NavigationBuilder has no boolean overload, so hasPlayServices is boxed to Boolean and stored
     * through the Serializable one.
     */
    public static Navigation toHomeActivity(Context c, String userName, boolean hasPlayServices) {
        return new NavigationBuilder(c)
                .toActivity(HomeActivity.class)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withParam("user",userName)
                .withParam("has_play_services",hasPlayServices)
                .build();
    }

    public static Navigation toDocumentoActivity(Context context, String idDoc, String title) {
        return new NavigationBuilder(context)
                .toActivity(DocumentoActivity.class)
                .withParam("it.daldelin.worker.ui.documento.ARG_FIDD_ENC",idDoc)
                .withParam("it.daldelin.worker.ui.documento.ARG_DOCUMENT_TITLE",title)
                .build();
    }

    public static Navigation toDocumentoActivityWithStarter(Context context, String idDoc, String title) {
        return new NavigationBuilder(context)
                .toActivity(DocumentoActivity.class)
                .withParam("it.daldelin.worker.ui.documento.ARG_ID_WF_STARTER_ENC",idDoc)
                .withParam("it.daldelin.worker.ui.documento.ARG_DOCUMENT_TITLE",title)
                .build();
    }

    public static Navigation toMeetingActivity(Context context, String id) {
        return new NavigationBuilder(context)
                .toActivity(MeetingActivity.class)
                .withParam("id_enc", id)
                .build();
    }

    /**
     * The id is stored as an int extra, not a string.
     */
    public static Navigation toRichiestaDisponibilitaActivity(Context context, int id) {
        return new NavigationBuilder(context)
                .toActivity(RichiestaDisponibilitaActivity.class)
                .withParam("id", id)
                .build();
    }

    public static Navigation toAnnunciDettaglioActivity(Context context, int id) {
        return new NavigationBuilder(context)
                .toActivity(AnnunciDettaglioActivity.class)
                .withParam("id", id)
                .build();
    }

    /**
     * Both models go through the Serializable overload, so both types must be Serializable for
     * this to compile; isRevisione is boxed the same way.
     */
    public static Navigation toFormazioneCorsoActivity(Context context, TWSurveyFormazioneModel formazione, TWMeetingSettingModel meeting, boolean isRevisione ) {
        return new NavigationBuilder(context)
                .toActivity(FormazioneCorsoActivity.class)
                .withParam("detail", formazione)
                .withParam("arg_model_meeting", meeting)
                .withParam("is_revisione", isRevisione)
                .build();
    }
}
