package kd.fi.gl.format;

/** Formats values for the user; the voucher view creates it, nothing here calls it yet. */
public class UserFormatter {
}
