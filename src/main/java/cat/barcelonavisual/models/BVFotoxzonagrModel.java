package cat.barcelonavisual.models;

/**
 * One photo of a group near a position ("fotoxzonagr"), as the augmented-reality view reads it.
 * The service answers with the same fields as the family one ("fotoxzonafam").
 */
public class BVFotoxzonagrModel extends BVFotoxzonafamModel {
}
