package jp.co.calrotec.magicalcoin;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.calrotec.magicalcoin.permission.C2D_MESSAGE";
    }
}
