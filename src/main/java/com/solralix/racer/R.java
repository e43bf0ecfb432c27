package com.solralix.racer;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class raw {
        public static final int backdrop1=0x7f030000;
        public static final int backdrop2=0x7f030001;
        public static final int backdrop3=0x7f030002;
        public static final int backdrop4=0x7f030003;
        public static final int coloredfragment=0x7f030004;
        public static final int coloredvertex=0x7f030005;
        public static final int emptycheckbox=0x7f030006;
        public static final int emptystar=0x7f030007;
        public static final int enginewash=0x7f030008;
        public static final int filledcheckbox=0x7f030009;
        public static final int filledstar=0x7f03000a;
        public static final int fire=0x7f03000b;
        public static final int font=0x7f03000c;
        public static final int level0=0x7f03000d;
        public static final int level1=0x7f03000e;
        public static final int level2=0x7f03000f;
        public static final int level3=0x7f030010;
        public static final int level4=0x7f030011;
        public static final int level5=0x7f030012;
        public static final int level6=0x7f030013;
        public static final int level7=0x7f030014;
        public static final int level8=0x7f030015;
        public static final int levelback=0x7f030016;
        public static final int levelinstr=0x7f030017;
        public static final int locked=0x7f030018;
        public static final int menuinstructions=0x7f030019;
        public static final int menulevel=0x7f03001a;
        public static final int menurace=0x7f03001b;
        public static final int shadowfragment=0x7f03001c;
        public static final int shadowvertex=0x7f03001d;
        public static final int shield=0x7f03001e;
        public static final int shieldbar=0x7f03001f;
        public static final int ship=0x7f030020;
        public static final int shiptex=0x7f030021;
        public static final int slab=0x7f030022;
        public static final int slab1=0x7f030023;
        public static final int sparkle=0x7f030024;
        public static final int target=0x7f030025;
        public static final int targettex=0x7f030026;
        public static final int texturedfragment=0x7f030027;
        public static final int texturedlitfragment=0x7f030028;
        public static final int texturedlitshadowedfragment=0x7f030029;
        public static final int texturedlitshadowedvertex=0x7f03002a;
        public static final int texturedlitvertex=0x7f03002b;
        public static final int texturedvertex=0x7f03002c;
    }
    public static final class string {
        public static final int racer_activity=0x7f040000;
    }
}
