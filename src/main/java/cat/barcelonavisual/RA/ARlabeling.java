package cat.barcelonavisual.RA;

/**
 * La vista RA que abre SplashLabeler.
 */
public class ARlabeling extends ARviewer {
}
