/*
 * Holds the mail service user name, password and API key, each decrypted by Sec.decrypt when the
 * class first loads; Pigeon reads KEY.
 */
package com.galnero.email;

import com.galnero.sec.Sec;

public class Mailgun {

    public static final String USER_NAME = Sec.decrypt("khK+h37dYo9barNkjSaq6WSPLU1hU4GXU2GgTES8M5ksSgo8qJu2og==");
    public static final String PASSWORD = Sec.decrypt("nsGT8T5kFVwBrOA/uB4PWt1EPEfg7xefwFTjB1IZ7nSFz8/+YTKpdjqaN0igD4KZ");
    public static final String KEY = Sec.decrypt("RfXPgGAWhc5AavyIn8xdFjPgnorUW4qMGm1bT0fRq4nmMD6jhEvjrI72PgK7ycmJ");
}
