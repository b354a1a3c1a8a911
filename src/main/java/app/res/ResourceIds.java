/*
 * Holds a fixed table of named int values and int arrays, with no methods or logic, for other code
 * to read directly. The int fields are compile-time constants, so javac copies their values into
 * each class that reads them, and reading one does not initialize this class. After changing a
 * value, recompile every class that reads it, or that class keeps the old number. The arrays are
 * built in declaration order when the class is first initialized, which a read of any array field
 * triggers. Many numbers are shared by several names, so a value alone does not tell you which
 * field it came from.
 */
package app.res;

/**
 * Final prevents subclassing. Every member is static, so an instance made through the implicit
 * public constructor holds no state, and callers read the fields through the class name.
 */
public final class ResourceIds {
    /**
     * ID_A through ID_F take 3 to 8 in order. The unsuffixed run then restarts at ID_J = 0 and
     * climbs to ID_Z = 16, so ID_A and ID_M are both 3. javac rejects a switch that uses both as
     * case labels, because the label is a duplicate.
     */
    public static final int ID_A = 3;
    /**
     * Names ending in 0 start at ID_A0 = 15 and rise by one per letter to ID_W0 = 37. They skip 38
     * and resume at ID_X0 = 39, ending at ID_Z0 = 41.
     */
    public static final int ID_A0 = 15;
    /**
     * ID_A2 = 4 starts the names ending in 2, which climb one per letter to ID_M2 = 16. Each
     * member is its own literal, so editing one never shifts the values of the others.
     */
    public static final int ID_A2 = 4;
    /**
     * ID_A3 = 10 stands apart from the other names ending in 3. Those sit in short runs that start
     * at 0 and reach at most 9, in ID_d3, ID_o3 and ID_z3.
     */
    public static final int ID_A3 = 10;
    /**
     * Names ending in 5 count from ID_A5 = 1 up to ID_J5 = 10. They then jump to ID_K5 = 12 and
     * ID_L5 = 14, so 11 and 13 are not used within this run.
     */
    public static final int ID_A5 = 1;
    /**
     * ID_A6 = 37 is one above ID_z6 = 36. Taken together, the names ending in 6 cover 11 (ID_a6)
     * through 64 (ID_Z6), with only 60 and 61 skipped, between ID_W6 = 59 and ID_X6 = 62.
     */
    public static final int ID_A6 = 37;

    /**
     * ID_B = 4 has the same value as ID_N, ID_A2 and ID_G4. Code that compares a raw int against
     * these names must already know which group the int came from.
     */
    public static final int ID_B = 4;
    public static final int ID_B0 = 16;
    public static final int ID_B2 = 5;
    public static final int ID_B5 = 2;
    /**
     * ID_B6 = 38 holds the value that the names ending in 0 skip, so 38 still appears in the
     * class, only in another group.
     */
    public static final int ID_B6 = 38;

    public static final int ID_C = 5;
    /**
     * ID_C0 = 17 equals ID_a0 = 17 and ID_g6 = 17. An uppercase name and a lowercase name with the
     * same suffix digit can therefore collide.
     */
    public static final int ID_C0 = 17;
    public static final int ID_C2 = 6;
    /**
     * ID_C4 = 0 opens the names ending in 4, which step by one to ID_L4 = 9 and then restart at
     * ID_N4 = 0. ID_C4 and ID_N4 are therefore equal.
     */
    public static final int ID_C4 = 0;
    public static final int ID_C5 = 3;
    public static final int ID_C6 = 39;

    public static final int ID_D = 6;
    public static final int ID_D0 = 18;
    public static final int ID_D2 = 7;
    public static final int ID_D4 = 1;
    public static final int ID_D5 = 4;
    public static final int ID_D6 = 40;

    public static final int ID_E = 7;
    public static final int ID_E0 = 19;
    public static final int ID_E2 = 8;
    /**
     * ID_E3 = 0 and ID_F3 = 1 form a two-name run. ID_H3 and ID_I3 repeat that pair, and ID_L3 to
     * ID_N3 give 0 to 2. Each of these short runs restarts at 0 instead of continuing the previous
     * one.
     */
    public static final int ID_E3 = 0;
    public static final int ID_E4 = 2;
    public static final int ID_E5 = 5;
    public static final int ID_E6 = 41;

    public static final int ID_F = 8;
    public static final int ID_F0 = 20;
    public static final int ID_F2 = 9;
    public static final int ID_F3 = 1;
    public static final int ID_F4 = 3;
    public static final int ID_F5 = 6;
    public static final int ID_F6 = 42;

    /**
     * No unsuffixed ID_G, ID_H or ID_I exists. The unsuffixed values stop at ID_F = 8 and pick up
     * again at ID_J = 0, not at 9.
     */
    public static final int ID_G0 = 21;
    public static final int ID_G2 = 10;
    public static final int ID_G4 = 4;
    public static final int ID_G5 = 7;
    public static final int ID_G6 = 43;

    public static final int ID_H0 = 22;
    public static final int ID_H2 = 11;
    public static final int ID_H3 = 0;
    public static final int ID_H4 = 5;
    public static final int ID_H5 = 8;
    public static final int ID_H6 = 44;

    public static final int ID_I0 = 23;
    /**
     * ID_I1 = 0 and ID_J1 = 1 start the names ending in 1, whose short uppercase runs each begin
     * at 0. ID_M1 is 0 alone, ID_O1 and ID_P1 are 0 and 1, and ID_T1 to ID_V1 are 0 to 2.
     */
    public static final int ID_I1 = 0;
    public static final int ID_I2 = 12;
    public static final int ID_I3 = 1;
    public static final int ID_I4 = 6;
    public static final int ID_I5 = 9;
    public static final int ID_I6 = 45;

    /**
     * ID_J = 0 restarts the unsuffixed values, which then rise one per letter to ID_Z = 16.
     * Because ID_A through ID_F hold 3 to 8, they duplicate ID_M through ID_R exactly.
     */
    public static final int ID_J = 0;
    public static final int ID_J0 = 24;
    public static final int ID_J1 = 1;
    public static final int ID_J2 = 13;
    public static final int ID_J4 = 7;
    public static final int ID_J5 = 10;
    public static final int ID_J6 = 46;

    public static final int ID_K = 1;
    public static final int ID_K0 = 25;
    public static final int ID_K2 = 14;
    public static final int ID_K4 = 8;
    public static final int ID_K5 = 12;
    public static final int ID_K6 = 47;

    public static final int ID_L = 2;
    public static final int ID_L0 = 26;
    public static final int ID_L2 = 15;
    public static final int ID_L3 = 0;
    public static final int ID_L4 = 9;
    public static final int ID_L5 = 14;
    public static final int ID_L6 = 48;

    public static final int ID_M = 3;
    public static final int ID_M0 = 27;
    public static final int ID_M1 = 0;
    public static final int ID_M2 = 16;
    public static final int ID_M3 = 1;
    public static final int ID_M6 = 49;

    public static final int ID_N = 4;
    public static final int ID_N0 = 28;
    /**
     * ID_N2 = 19 is where the names ending in 2 pass over 17 and 18. ID_O2 = 20 and ID_P2 = 21
     * continue from it.
     */
    public static final int ID_N2 = 19;
    public static final int ID_N3 = 2;
    public static final int ID_N4 = 0;
    /**
     * ID_N5 = 0 begins another run of names ending in 5. ID_P5 restarts at 0, and ID_P5 through
     * ID_Z5 then climb from 0 to 10 with no gaps.
     */
    public static final int ID_N5 = 0;
    public static final int ID_N6 = 50;

    public static final int ID_O = 5;
    public static final int ID_O0 = 29;
    public static final int ID_O1 = 0;
    public static final int ID_O2 = 20;
    /**
     * ID_O4 = 1 follows ID_N4 = 0 in the second run ending in 4. That run reaches ID_T4 = 6, skips
     * 7 and 8, and ends with ID_U4 = 9 and ID_V4 = 10.
     */
    public static final int ID_O4 = 1;
    public static final int ID_O6 = 51;

    public static final int ID_P = 6;
    public static final int ID_P0 = 30;
    public static final int ID_P1 = 1;
    public static final int ID_P2 = 21;
    public static final int ID_P3 = 0;
    public static final int ID_P4 = 2;
    public static final int ID_P5 = 0;
    public static final int ID_P6 = 52;

    public static final int ID_Q = 7;
    public static final int ID_Q0 = 31;
    public static final int ID_Q3 = 1;
    public static final int ID_Q4 = 3;
    public static final int ID_Q5 = 1;
    public static final int ID_Q6 = 53;

    public static final int ID_R = 8;
    public static final int ID_R0 = 32;
    /**
     * ID_R2 = 0 restarts the names ending in 2 after ID_P2 = 21, and ID_S2 to ID_U2 follow with 1
     * to 3. ID_W2 = 1 then starts a further run with no 0, going 1, 2, 3, 4 through ID_Z2.
     */
    public static final int ID_R2 = 0;
    public static final int ID_R3 = 2;
    public static final int ID_R4 = 4;
    public static final int ID_R5 = 2;
    public static final int ID_R6 = 54;

    public static final int ID_S = 9;
    public static final int ID_S0 = 33;
    public static final int ID_S2 = 1;
    public static final int ID_S4 = 5;
    public static final int ID_S5 = 3;
    public static final int ID_S6 = 55;

    public static final int ID_T = 10;
    public static final int ID_T0 = 34;
    public static final int ID_T1 = 0;
    public static final int ID_T2 = 2;
    public static final int ID_T4 = 6;
    public static final int ID_T5 = 4;
    public static final int ID_T6 = 56;

    public static final int ID_U = 11;
    public static final int ID_U0 = 35;
    public static final int ID_U1 = 1;
    public static final int ID_U2 = 3;
    /**
     * ID_U3 = 0 begins the longest uppercase run ending in 3, going 0 to 4 through ID_Y3. A switch
     * over these five names needs only cases 0 to 4.
     */
    public static final int ID_U3 = 0;
    public static final int ID_U4 = 9;
    public static final int ID_U5 = 5;
    public static final int ID_U6 = 57;

    public static final int ID_V = 12;
    public static final int ID_V0 = 36;
    public static final int ID_V1 = 2;
    public static final int ID_V3 = 1;
    public static final int ID_V4 = 10;
    public static final int ID_V5 = 6;
    public static final int ID_V6 = 58;

    public static final int ID_W = 13;
    public static final int ID_W0 = 37;
    public static final int ID_W2 = 1;
    public static final int ID_W3 = 2;
    public static final int ID_W5 = 7;
    public static final int ID_W6 = 59;

    /**
     * ID_X = 14, ID_Y = 15 and ID_Z = 16 end the unsuffixed uppercase run. ID_Z equals ID_B0 and
     * ID_f6, both 16.
     */
    public static final int ID_X = 14;
    public static final int ID_X0 = 39;
    public static final int ID_X2 = 2;
    public static final int ID_X3 = 3;
    /**
     * ID_X4, ID_Y4 and ID_Z4 run 2, 3, 4 with no 0 or 1 before them. They therefore equal ID_E4,
     * ID_F4 and ID_G4.
     */
    public static final int ID_X4 = 2;
    public static final int ID_X5 = 8;
    public static final int ID_X6 = 62;

    public static final int ID_Y = 15;
    public static final int ID_Y0 = 40;
    public static final int ID_Y2 = 3;
    public static final int ID_Y3 = 4;
    public static final int ID_Y4 = 3;
    public static final int ID_Y5 = 9;
    public static final int ID_Y6 = 63;

    public static final int ID_Z = 16;
    public static final int ID_Z0 = 41;
    public static final int ID_Z2 = 4;
    public static final int ID_Z4 = 4;
    public static final int ID_Z5 = 10;
    public static final int ID_Z6 = 64;

    /**
     * The lowercase names begin here. ID_a0 = 17 repeats ID_C0. The lowercase run ending in 0
     * climbs to ID_e0 = 21, skips 22, and gives ID_f0 = 23.
     */
    public static final int ID_a0 = 17;
    /**
     * ID_a3 = 6 through ID_d3 = 9 rise one per letter. The values 6 to 9 appear again in ID_l3 to
     * ID_o3 and in ID_w3 to ID_z3, so each of these numbers names three constants.
     */
    public static final int ID_a3 = 6;
    /**
     * ID_a5 = 5 and ID_b5 = 6 form a pair. The lowercase run ending in 5 then restarts at ID_f5 =
     * 0 and ends at ID_o5 = 9, ten values in all.
     */
    public static final int ID_a5 = 5;
    public static final int ID_a6 = 11;
    /**
     * ID_a7 = 65 is one above ID_Z6 = 64. The names ending in 7 keep climbing to ID_g7 = 71 before
     * ID_i7 restarts them at 0.
     */
    public static final int ID_a7 = 65;

    public static final int ID_b0 = 18;
    /**
     * ID_b1 = 0 begins the longest run ending in 1, seven names reaching ID_h1 = 6. ID_j1, ID_n1
     * and ID_q1 each restart at 0, for runs of three, two and three names.
     */
    public static final int ID_b1 = 0;
    public static final int ID_b3 = 7;
    public static final int ID_b5 = 6;
    public static final int ID_b6 = 12;
    public static final int ID_b7 = 66;

    public static final int ID_c0 = 19;
    public static final int ID_c1 = 1;
    public static final int ID_c3 = 8;
    public static final int ID_c6 = 13;
    public static final int ID_c7 = 67;

    public static final int ID_d0 = 20;
    public static final int ID_d1 = 2;
    public static final int ID_d3 = 9;
    public static final int ID_d6 = 14;
    public static final int ID_d7 = 68;

    public static final int ID_e0 = 21;
    public static final int ID_e1 = 3;
    public static final int ID_e6 = 15;
    public static final int ID_e7 = 69;

    public static final int ID_f0 = 23;
    public static final int ID_f1 = 4;
    public static final int ID_f3 = 0;
    public static final int ID_f5 = 0;
    public static final int ID_f6 = 16;
    public static final int ID_f7 = 70;

    public static final int ID_g1 = 5;
    public static final int ID_g3 = 1;
    public static final int ID_g5 = 1;
    public static final int ID_g6 = 17;
    public static final int ID_g7 = 71;

    public static final int ID_h1 = 6;
    public static final int ID_h3 = 2;
    public static final int ID_h5 = 2;
    public static final int ID_h6 = 18;

    public static final int ID_i3 = 3;
    public static final int ID_i5 = 3;
    public static final int ID_i6 = 19;
    /**
     * ID_i7 = 0, ID_j7 = 1 and ID_k7 = 2 form a separate run ending in 7. ID_i7 therefore shares
     * its value with ID_J, ID_n and every other 0 in the class.
     */
    public static final int ID_i7 = 0;

    public static final int ID_j1 = 0;
    public static final int ID_j3 = 4;
    public static final int ID_j5 = 4;
    public static final int ID_j6 = 20;
    public static final int ID_j7 = 1;

    public static final int ID_k1 = 1;
    public static final int ID_k3 = 5;
    public static final int ID_k5 = 5;
    public static final int ID_k6 = 21;
    public static final int ID_k7 = 2;

    /**
     * ID_l0 = 0 starts the lowercase names ending in 0 over again. They climb one per letter to
     * ID_z0 = 14, which is one below ID_A0 = 15.
     */
    public static final int ID_l0 = 0;
    public static final int ID_l1 = 2;
    public static final int ID_l3 = 6;
    public static final int ID_l5 = 6;
    public static final int ID_l6 = 22;

    public static final int ID_m0 = 1;
    public static final int ID_m3 = 7;
    public static final int ID_m5 = 7;
    public static final int ID_m6 = 23;

    /**
     * ID_n = 0, ID_o = 1 and ID_p = 2 form one unsuffixed lowercase run. ID_y = 1 and ID_z = 2
     * form another with no 0, so ID_o equals ID_y and ID_p equals ID_z.
     */
    public static final int ID_n = 0;
    public static final int ID_n0 = 2;
    public static final int ID_n1 = 0;
    public static final int ID_n3 = 8;
    public static final int ID_n5 = 8;
    public static final int ID_n6 = 24;

    public static final int ID_o = 1;
    public static final int ID_o0 = 3;
    public static final int ID_o1 = 1;
    public static final int ID_o3 = 9;
    public static final int ID_o5 = 9;
    public static final int ID_o6 = 25;

    public static final int ID_p = 2;
    public static final int ID_p0 = 4;
    /**
     * ID_p2 = 0 starts a lowercase run ending in 2 that goes to ID_u2 = 5. ID_w2 restarts at 0 and
     * ends at ID_z2 = 3.
     */
    public static final int ID_p2 = 0;
    public static final int ID_p6 = 26;

    public static final int ID_q0 = 5;
    public static final int ID_q1 = 0;
    public static final int ID_q2 = 1;
    public static final int ID_q6 = 27;

    public static final int ID_r0 = 6;
    public static final int ID_r1 = 1;
    public static final int ID_r2 = 2;
    /**
     * ID_r3 = 0 opens a run ending in 3 that reaches ID_v3 = 4. It then skips 5: ID_w3 resumes at
     * 6 and ends at ID_z3 = 9.
     */
    public static final int ID_r3 = 0;
    public static final int ID_r6 = 28;

    public static final int ID_s0 = 7;
    public static final int ID_s1 = 2;
    public static final int ID_s2 = 3;
    public static final int ID_s3 = 1;
    /**
     * ID_s4 = 0 and ID_y4 = 0 each stand alone among the lowercase names ending in 4. Both equal
     * ID_C4 and ID_N4.
     */
    public static final int ID_s4 = 0;
    public static final int ID_s6 = 29;

    public static final int ID_t0 = 8;
    public static final int ID_t2 = 4;
    public static final int ID_t3 = 2;
    public static final int ID_t6 = 30;

    public static final int ID_u0 = 9;
    public static final int ID_u2 = 5;
    public static final int ID_u3 = 3;
    public static final int ID_u6 = 31;

    public static final int ID_v0 = 10;
    public static final int ID_v3 = 4;
    public static final int ID_v6 = 32;

    public static final int ID_w0 = 11;
    public static final int ID_w2 = 0;
    public static final int ID_w3 = 6;
    public static final int ID_w6 = 33;

    public static final int ID_x0 = 12;
    public static final int ID_x2 = 1;
    public static final int ID_x3 = 7;
    public static final int ID_x6 = 34;

    public static final int ID_y = 1;
    public static final int ID_y0 = 13;
    public static final int ID_y2 = 2;
    public static final int ID_y3 = 8;
    public static final int ID_y4 = 0;
    public static final int ID_y6 = 35;

    public static final int ID_z = 2;
    public static final int ID_z0 = 14;
    public static final int ID_z2 = 3;
    public static final int ID_z3 = 9;
    /**
     * ID_z5 = 0 is the last int constant. Like ID_f5, ID_N5 and ID_P5, it is 0, so its value
     * cannot tell it apart from them.
     */
    public static final int ID_z5 = 0;
    public static final int ID_z6 = 36;

    /**
     * The int arrays follow. Final fixes only the reference, so an element written through any of
     * these fields is seen by every later reader. ARRAY_a holds 29 values in ascending order, so
     * its valid positions are 0 to 28. Adding an element in the middle moves every later element
     * up one position.
     */
    public static final int[] ARRAY_a = new int[]{2130903113, 2130903120, 2130903121, 2130903363, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368, 2130903420, 2130903439, 2130903440, 2130903473, 2130903597, 2130903605, 2130903611, 2130903612, 2130903616, 2130903635, 2130903657, 2130903784, 2130903930, 2130903980, 2130903988, 2130903989, 2130904121, 2130904125, 2130904259, 2130904273};
    /**
     * ARRAY_b and ARRAY_c hold one value each. Index 0 is their only valid position, and any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ARRAY_b = new int[]{16842931};
    public static final int[] ARRAY_c = new int[]{16843071};
    /**
     * ARRAY_d has length 0. A for-each loop over it runs no iterations, and reading any index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ARRAY_d = new int[0];
    /**
     * ARRAY_e shares 2130903113, 2130903120, 2130903597, 2130904125 and 2130904273 with ARRAY_a,
     * but not always at the same position. 2130903597 is at position 13 in ARRAY_a and at position
     * 3 here.
     */
    public static final int[] ARRAY_e = new int[]{2130903113, 2130903120, 2130903275, 2130903597, 2130904125, 2130904273};
    public static final int[] ARRAY_f = new int[]{2130903500, 2130903641};
    /**
     * ARRAY_g puts its one value below 17,000,000 first and then seven larger values, so the whole
     * array stays in ascending order.
     */
    public static final int[] ARRAY_g = new int[]{16842994, 2130903189, 2130903192, 2130903772, 2130903773, 2130903926, 2130904061, 2130904069};
    /**
     * ARRAY_h and ARRAY_r5 list the same six values in the same order but are separate objects. ==
     * between them is false and Arrays.equals is true, and writing an element of one leaves the
     * other unchanged.
     */
    public static final int[] ARRAY_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * ARRAY_i ends with 16843161, which is also the first element of ARRAY_j and the only element
     * of ARRAY_s5.
     */
    public static final int[] ARRAY_i = new int[]{16842960, 16843161};
    public static final int[] ARRAY_j = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] ARRAY_k = new int[]{16842964, 16843919, 16844096, 2130903473, 2130903501, 2130903761, 2130903762, 2130903763, 2130904111};
    public static final int[] ARRAY_l = new int[]{2130904102, 2130904103, 2130904107, 2130904108};
    public static final int[] ARRAY_m = new int[]{2130903757, 2130903758, 2130903759};
    /**
     * ARRAY_q is a second zero-length array, distinct from ARRAY_d. ARRAY_d == ARRAY_q is false
     * even though both are empty.
     */
    public static final int[] ARRAY_q = new int[0];
    public static final int[] ARRAY_r = new int[]{16843033, 2130904091, 2130904256, 2130904257};
    public static final int[] ARRAY_s = new int[]{16843074, 2130904250, 2130904251, 2130904252};
    /**
     * 16842804 is at position 0 in ARRAY_t, ARRAY_u, ARRAY_k0, ARRAY_O3, ARRAY_z4, ARRAY_A4,
     * ARRAY_h7 and ARRAY_m7.
     */
    public static final int[] ARRAY_t = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] ARRAY_u = new int[]{16842804, 2130903107, 2130903108, 2130903109, 2130903110, 2130903111, 2130903452, 2130903453, 2130903454, 2130903455, 2130903457, 2130903458, 2130903459, 2130903460, 2130903477, 2130903538, 2130903574, 2130903583, 2130903686, 2130903765, 2130904169, 2130904224};
    /**
     * ARRAY_v opens with two values below 17,000,000, followed by the larger run. Consecutive
     * positions do not mean consecutive values: 2130903055 is absent between 2130903054 and
     * 2130903056, and it appears in ARRAY_a4 instead.
     */
    public static final int[] ARRAY_v = new int[]{16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903079, 2130903082, 2130903083, 2130903084, 2130903085, 2130903105, 2130903159, 2130903181, 2130903182, 2130903183, 2130903184, 2130903185, 2130903194, 2130903195, 2130903221, 2130903232, 2130903288, 2130903289, 2130903290, 2130903292, 2130903293, 2130903294, 2130903295, 2130903320, 2130903322, 2130903344, 2130903378, 2130903436, 2130903437, 2130903438, 2130903442, 2130903447, 2130903464, 2130903465, 2130903468, 2130903469, 2130903472, 2130903611, 2130903629, 2130903768, 2130903769, 2130903770, 2130903771, 2130903774, 2130903775, 2130903776, 2130903777, 2130903778, 2130903779, 2130903780, 2130903781, 2130903782, 2130903956, 2130903957, 2130903958, 2130903979, 2130903981, 2130904002, 2130904004, 2130904005, 2130904006, 2130904031, 2130904034, 2130904035, 2130904036, 2130904079, 2130904080, 2130904134, 2130904192, 2130904194, 2130904195, 2130904196, 2130904198, 2130904199, 2130904200, 2130904201, 2130904212, 2130904213, 2130904276, 2130904277, 2130904279, 2130904280, 2130904322, 2130904336, 2130904337, 2130904338, 2130904339, 2130904340, 2130904341, 2130904342, 2130904343, 2130904344, 2130904345};
    public static final int[] ARRAY_w = new int[]{2130903114, 2130903124, 2130903125, 2130903126, 2130903127, 2130903128, 2130903130, 2130903131, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903137, 2130903138, 2130903613, 2130903614, 2130903840, 2130903936, 2130903938, 2130904320, 2130904321};
    public static final int[] ARRAY_x = new int[]{16843065, 2130903602, 2130903636, 2130903870, 2130904054, 2130904056, 2130904288, 2130904291, 2130904296};
    /**
     * ARRAY_G holds 17 values and ends with 2130903949, 2130903951 and 2130903952 before
     * 2130904016. The same three values appear in ARRAY_I and ARRAY_b2.
     */
    public static final int[] ARRAY_G = new int[]{2130903081, 2130903122, 2130903473, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903606, 2130903850, 2130903929, 2130903949, 2130903951, 2130903952, 2130904016};
    public static final int[] ARRAY_H = new int[]{16843072, 2130903350, 2130903651};
    /**
     * ARRAY_I has 24 values, and positions 14 to 20 hold all seven values of ARRAY_b2 in the same
     * order. An index into ARRAY_b2 therefore lands on the same value here only after adding 14.
     */
    public static final int[] ARRAY_I = new int[]{16843039, 16843040, 16843840, 2130903122, 2130903145, 2130903146, 2130903147, 2130903148, 2130903149, 2130903151, 2130903152, 2130903153, 2130903154, 2130903591, 2130903789, 2130903790, 2130903791, 2130903949, 2130903951, 2130903952, 2130903955, 2130904041, 2130904049, 2130904053};
    public static final int[] ARRAY_g0 = new int[]{2130903086};
    public static final int[] ARRAY_h0 = new int[]{2130903995, 2130904052};
    public static final int[] ARRAY_i0 = new int[]{16843071, 16843072, 2130903198, 2130903199, 2130903200, 2130903202, 2130903203, 2130903204, 2130903369, 2130903370, 2130903372, 2130903373, 2130903375};
    public static final int[] ARRAY_j0 = new int[]{16843016, 2130903218, 2130903219, 2130903220};
    public static final int[] ARRAY_k0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903224, 2130903225, 2130903229, 2130903230, 2130903233, 2130903234, 2130903235, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241, 2130903242, 2130903243, 2130903248, 2130903249, 2130903250, 2130903252, 2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903274, 2130903489, 2130903603, 2130903617, 2130903621, 2130904018, 2130904041, 2130904049, 2130904058, 2130904214, 2130904229};
    public static final int[] ARRAY_a1 = new int[]{2130903223, 2130903244, 2130903245, 2130903246, 2130904037, 2130904070, 2130904071};
    public static final int[] ARRAY_i1 = new int[]{2130903637, 2130903639, 2130903640};
    public static final int[] ARRAY_m1 = new int[]{2130903264, 2130903267};
    public static final int[] ARRAY_p1 = new int[]{2130903265, 2130903820, 2130904038};
    public static final int[] ARRAY_t1 = new int[]{2130903279, 2130903280, 2130903281, 2130903376, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903518, 2130903585, 2130903844, 2130904025, 2130904027, 2130904112, 2130904259, 2130904261, 2130904262, 2130904269, 2130904272, 2130904275};
    public static final int[] ARRAY_u1 = new int[]{2130903695, 2130903696};
    public static final int[] ARRAY_v1 = new int[]{16843173, 16843551, 16844359, 2130903087, 2130903682};
    public static final int[] ARRAY_w1 = new int[]{16843015, 2130903186, 2130903196, 2130903197};
    /**
     * ARRAY_x1, ARRAY_y1 and ARRAY_A1 share long identical stretches, such as 2130903554 through
     * 2130903572 with 2130903567 absent. Their lengths and some members differ, so a position
     * valid in one need not hold the same value in another.
     */
    public static final int[] ARRAY_x1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903091, 2130903094, 2130903140, 2130903141, 2130903142, 2130903217, 2130903358, 2130903359, 2130903451, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903593, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903755, 2130903760, 2130903920, 2130903921, 2130903964, 2130903971, 2130903977, 2130903990, 2130903991, 2130903992, 2130904299, 2130904301, 2130904303, 2130904327};
    public static final int[] ARRAY_y1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903140, 2130903141, 2130903142, 2130903217, 2130903256, 2130903257, 2130903258, 2130903259, 2130903260, 2130903355, 2130903358, 2130903359, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903593, 2130903689, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903755, 2130903756, 2130903760};
    public static final int[] ARRAY_z1 = new int[]{2130903361, 2130903976};
    /**
     * ARRAY_A1 includes 16843189 and 16843190, which ARRAY_x1 lacks. It omits 2130903715 and
     * 2130903738, which ARRAY_x1 includes.
     */
    public static final int[] ARRAY_A1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903091, 2130903094, 2130903140, 2130903141, 2130903142, 2130903217, 2130903354, 2130903358, 2130903359, 2130903435, 2130903451, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903593, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903739, 2130903740, 2130903741, 2130903742, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903755, 2130903760, 2130903920, 2130903921, 2130903964, 2130903971, 2130903977, 2130903992, 2130904301, 2130904303};
    public static final int[] ARRAY_B1 = new int[]{2130903681, 2130904110};
    public static final int[] ARRAY_C1 = new int[]{16842931, 2130903692, 2130903693, 2130903694, 2130903743, 2130903753, 2130903754};
    public static final int[] ARRAY_D1 = new int[]{2130903103, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903421, 2130903422, 2130903423, 2130903868};
    public static final int[] ARRAY_E1 = new int[]{2130903099, 2130903100, 2130903139, 2130903287, 2130903456, 2130903590, 2130904078, 2130904235};
    /**
     * ARRAY_F1 holds only 2130903473. That value also appears in ARRAY_a, ARRAY_k, ARRAY_G,
     * ARRAY_G1 and ARRAY_K1, at a different position in each.
     */
    public static final int[] ARRAY_F1 = new int[]{2130903473};
    public static final int[] ARRAY_G1 = new int[]{2130903278, 2130903473, 2130903511, 2130903512, 2130903603, 2130904058, 2130904062};
    public static final int[] ARRAY_H1 = new int[]{2130903143, 2130903144};
    public static final int[] ARRAY_K1 = new int[]{16842766, 2130903122, 2130903123, 2130903158, 2130903473, 2130903489, 2130903526, 2130903527, 2130903603, 2130903615, 2130903843, 2130903986, 2130904018, 2130904041, 2130904049, 2130904058, 2130904316};
    /**
     * ARRAY_L1 holds only the first element of ARRAY_H1. They are distinct objects, with lengths 1
     * and 2.
     */
    public static final int[] ARRAY_L1 = new int[]{2130903143};
    public static final int[] ARRAY_N1 = new int[]{2130903668, 2130903766};
    public static final int[] ARRAY_Q1 = new int[]{2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581};
    public static final int[] ARRAY_R1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903573, 2130903582, 2130903583, 2130903584, 2130904308};
    public static final int[] ARRAY_S1 = new int[]{16843017, 16843264, 2130903587};
    public static final int[] ARRAY_W1 = new int[]{16842755, 16842960, 16842961};
    /**
     * ARRAY_X1 is ARRAY_W1 without its middle value 16842960. As a result, 16842961 sits at
     * position 2 in ARRAY_W1 but at position 1 here.
     */
    public static final int[] ARRAY_X1 = new int[]{16842755, 16842961};
    public static final int[] ARRAY_Y1 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ARRAY_Z1 = new int[]{16843173, 16844052};
    public static final int[] ARRAY_a2 = new int[]{2130903089, 2130903155, 2130903180, 2130903377, 2130903410, 2130903630, 2130903631, 2130903632, 2130903633, 2130903947, 2130904020, 2130904021, 2130904022, 2130904329};
    public static final int[] ARRAY_b2 = new int[]{2130903789, 2130903790, 2130903791, 2130903949, 2130903951, 2130903952, 2130903955};
    public static final int[] ARRAY_c2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903413, 2130903589, 2130903920, 2130903922, 2130904299, 2130904301, 2130904303};
    /**
     * ARRAY_d2 and ARRAY_f2 both hold 21 values and agree in their first 16. In the tail, ARRAY_d2
     * runs 2130904331 to 2130904335, while ARRAY_f2 runs 2130904330 to 2130904334.
     */
    public static final int[] ARRAY_d2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903413, 2130903589, 2130903920, 2130903922, 2130904301, 2130904303, 2130904331, 2130904332, 2130904333, 2130904334, 2130904335};
    public static final int[] ARRAY_e2 = new int[]{2130903413, 2130903451, 2130903589, 2130903679, 2130903922, 2130903964, 2130903966, 2130903967, 2130903968, 2130903969, 2130904072, 2130904301};
    public static final int[] ARRAY_f2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903413, 2130903589, 2130903920, 2130903922, 2130904301, 2130904303, 2130904330, 2130904331, 2130904332, 2130904333, 2130904334};
    public static final int[] ARRAY_g2 = new int[]{2130903589, 2130903922, 2130903923, 2130903924, 2130903939, 2130903941, 2130903942, 2130904305, 2130904306, 2130904307, 2130904324, 2130904325, 2130904326};
    public static final int[] ARRAY_h2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903140, 2130903141, 2130903142, 2130903217, 2130903358, 2130903359, 2130903593, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751, 2130903752, 2130903755, 2130903760, 2130903841, 2130903846, 2130903869, 2130903873};
    public static final int[] ARRAY_i2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903440, 2130903445, 2130903848, 2130904057};
    public static final int[] ARRAY_j2 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] ARRAY_k2 = new int[]{2130903634, 2130903638};
    public static final int[] ARRAY_l2 = new int[]{16843436, 16843437};
    public static final int[] ARRAY_m2 = new int[]{2130903115, 2130903116, 2130903117, 2130903118};
    public static final int[] ARRAY_n2 = new int[]{2130903792, 2130903793, 2130903794, 2130903795, 2130903796, 2130903797};
    public static final int[] ARRAY_o2 = new int[]{16843296, 16843916, 2130904065, 2130904066, 2130904067, 2130904068};
    public static final int[] ARRAY_v2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903122, 2130903123, 2130903398, 2130903473, 2130903616, 2130903618, 2130903619, 2130903620, 2130903622, 2130903623, 2130904018, 2130904041, 2130904049, 2130904113, 2130904114, 2130904274};
    public static final int[] ARRAY_Q2 = new int[]{16842766, 2130903222, 2130904037, 2130904071};
    public static final int[] ARRAY_V2 = new int[]{16843277, 2130903424, 2130903425, 2130903426, 2130903427, 2130903935, 2130904003, 2130904346, 2130904347, 2130904348};
    /**
     * ARRAY_e3 opens with 16843191 to 16843194, the four values that sit at positions 1 to 4 of
     * ARRAY_v2. The same value needs a different index depending on which array it is read from.
     */
    public static final int[] ARRAY_e3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903649, 2130903661, 2130903662, 2130903669, 2130903670, 2130903676};
    public static final int[] ARRAY_p3 = new int[]{16843237, 2130903201, 2130903224, 2130903226, 2130903227, 2130903228, 2130903229, 2130904018, 2130904041, 2130904049, 2130904104, 2130904113, 2130904114};
    public static final int[] ARRAY_q3 = new int[]{16843015, 2130903186, 2130903188, 2130903190, 2130903191, 2130903196, 2130903216, 2130903231, 2130903490, 2130903497, 2130904318};
    public static final int[] ARRAY_B3 = new int[]{2130904105, 2130904106};
    public static final int[] ARRAY_C3 = new int[]{2130903441, 2130903443, 2130903444, 2130903446, 2130903687};
    public static final int[] ARRAY_D3 = new int[]{2130903196, 2130904318};
    /**
     * ARRAY_G3 holds the adjacent pair 2130904041 and 2130904049. That pair also appears side by
     * side in ARRAY_I, ARRAY_k0, ARRAY_p3, ARRAY_M4, ARRAY_W4 and ARRAY_e5.
     */
    public static final int[] ARRAY_G3 = new int[]{2130904041, 2130904049};
    public static final int[] ARRAY_J3 = new int[]{2130904238, 2130904239, 2130904240, 2130904292, 2130904293, 2130904294};
    /**
     * ARRAY_K3 and ARRAY_O3 differ only at position 0, with 16843958 against 16842804. Positions 1
     * and 2 hold the same two values in both.
     */
    public static final int[] ARRAY_K3 = new int[]{16843958, 16844159, 2130903765};
    public static final int[] ARRAY_O3 = new int[]{16842804, 16844159, 2130903765};
    public static final int[] ARRAY_S3 = new int[]{2130903266, 2130903680};
    public static final int[] ARRAY_T3 = new int[]{2130903785, 2130903787, 2130903929, 2130904122, 2130904260};
    public static final int[] ARRAY_Z3 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ARRAY_a4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903088, 2130903362, 2130903622, 2130903623, 2130903937, 2130904055, 2130904282};
    public static final int[] ARRAY_b4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903985, 2130904115};
    public static final int[] ARRAY_c4 = new int[]{2130903874, 2130903875, 2130903876, 2130903877, 2130903878, 2130903879};
    public static final int[] ARRAY_d4 = new int[]{2130903091, 2130903094, 2130903451, 2130903919, 2130903921, 2130903964, 2130903990, 2130903991, 2130903992, 2130904301};
    public static final int[] ARRAY_e4 = new int[]{2130903940, 2130903943};
    public static final int[] ARRAY_f4 = new int[]{2130903097, 2130903412, 2130903689, 2130903880, 2130903920, 2130904059};
    public static final int[] ARRAY_g4 = new int[]{2130903428, 2130903690};
    public static final int[] ARRAY_h4 = new int[]{2130904166, 2130904167, 2130904168};
    public static final int[] ARRAY_i4 = new int[]{16843093, 16843097, 16843173, 2130903788, 2130904041};
    public static final int[] ARRAY_j4 = new int[]{2130903122, 2130903473, 2130903647, 2130903648, 2130903653, 2130903654, 2130903658, 2130903659, 2130903660, 2130903674, 2130903675, 2130903676, 2130903685, 2130903849};
    public static final int[] ARRAY_k4 = new int[]{2130903596, 2130903656, 2130903851, 2130903949, 2130903955};
    public static final int[] ARRAY_l4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130903161, 2130903443, 2130903444, 2130903462, 2130903473, 2130903596, 2130903648, 2130903650, 2130903652, 2130903653, 2130903654, 2130903655, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903673, 2130903676, 2130903678, 2130903849, 2130904041, 2130904049, 2130904116, 2130904117, 2130904118, 2130904119, 2130904283};
    public static final int[] ARRAY_m4 = new int[]{2130903263, 2130904165};
    public static final int[] ARRAY_n4 = new int[]{2130903104, 2130903448, 2130903449, 2130903450, 2130903764, 2130903837, 2130903845, 2130903925, 2130903933, 2130903945, 2130904019, 2130904086, 2130904087, 2130904088, 2130904089, 2130904090, 2130904284, 2130904285, 2130904286};
    public static final int[] ARRAY_o4 = new int[]{16843126, 16843465, 2130903946};
    public static final int[] ARRAY_p4 = new int[]{2130904101};
    public static final int[] ARRAY_q4 = new int[]{16842972, 16843551, 2130903731, 2130903920, 2130904327};
    public static final int[] ARRAY_r4 = new int[]{2130903820};
    public static final int[] ARRAY_t4 = new int[]{2130903871, 2130904319};
    public static final int[] ARRAY_u4 = new int[]{2130903948, 2130903954};
    public static final int[] ARRAY_v4 = new int[]{16842948, 16842987, 16842993, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903691, 2130904017, 2130904077, 2130904092};
    public static final int[] ARRAY_w4 = new int[]{2130903642};
    public static final int[] ARRAY_x4 = new int[]{2130903150};
    public static final int[] ARRAY_z4 = new int[]{16842804, 16843087, 16843088, 2130903429, 2130903431, 2130903473, 2130903586, 2130903604, 2130903929, 2130904113, 2130904114, 2130904258};
    public static final int[] ARRAY_A4 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903092, 2130903093, 2130903106, 2130903268, 2130903349, 2130903430, 2130903592, 2130903596, 2130903604, 2130903624, 2130903688, 2130903993, 2130903994, 2130904028, 2130904029, 2130904030, 2130904120, 2130904129, 2130904317, 2130904328};
    public static final int[] ARRAY_B4 = new int[]{2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903399, 2130903400, 2130903401, 2130903402, 2130903403};
    public static final int[] ARRAY_M4 = new int[]{2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130904041, 2130904049, 2130904113, 2130904114};
    public static final int[] ARRAY_W4 = new int[]{16843039, 16843040, 16843840, 2130903122, 2130903145, 2130903392, 2130904041, 2130904049};
    public static final int[] ARRAY_c5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130903594, 2130903595, 2130903683, 2130903684, 2130903872, 2130904236, 2130904237, 2130904241, 2130904242, 2130904243, 2130904247, 2130904248, 2130904249, 2130904253, 2130904254, 2130904255, 2130904288, 2130904289, 2130904290, 2130904295};
    public static final int[] ARRAY_d5 = new int[]{2130904074, 2130904075, 2130904076};
    public static final int[] ARRAY_e5 = new int[]{16843039, 2130903076, 2130903095, 2130903119, 2130903122, 2130903123, 2130903473, 2130903838, 2130904041, 2130904049};
    public static final int[] ARRAY_p5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130903980};
    public static final int[] ARRAY_q5 = new int[]{16842960, 2130903360};
    public static final int[] ARRAY_r5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ARRAY_s5 = new int[]{16843161};
    public static final int[] ARRAY_t5 = new int[]{2130903432};
    public static final int[] ARRAY_u5 = new int[]{16843044, 16843045, 16843074, 2130904060, 2130904085, 2130904132, 2130904133, 2130904135, 2130904244, 2130904245, 2130904246, 2130904287, 2130904297, 2130904298};
    /**
     * ARRAY_v5's single value, 2130904318, is also the last element of ARRAY_D3 and of ARRAY_q3.
     */
    public static final int[] ARRAY_v5 = new int[]{2130904318};
    public static final int[] ARRAY_w5 = new int[]{16842754, 16842994, 16843087};
    /**
     * ARRAY_x5 steps by one from 2130904136 to 2130904157, then omits 2130904158 and 2130904161.
     * Its 27 values occupy positions 0 to 26.
     */
    public static final int[] ARRAY_x5 = new int[]{2130904136, 2130904137, 2130904138, 2130904139, 2130904140, 2130904141, 2130904142, 2130904143, 2130904144, 2130904145, 2130904146, 2130904147, 2130904148, 2130904149, 2130904150, 2130904151, 2130904152, 2130904153, 2130904154, 2130904155, 2130904156, 2130904157, 2130904159, 2130904160, 2130904162, 2130904163, 2130904164};
    public static final int[] ARRAY_y5 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903574, 2130903583, 2130904169, 2130904224};
    public static final int[] ARRAY_M5 = new int[]{2130904219};
    /**
     * ARRAY_O5 begins with 16842766, the same first value as ARRAY_K1, ARRAY_Q2, ARRAY_Z3 and
     * ARRAY_c5. ARRAY_a4 holds it at position 1 instead.
     */
    public static final int[] ARRAY_O5 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903169, 2130903170, 2130903171, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903404, 2130903405, 2130903406, 2130903407, 2130903408, 2130903409, 2130903479, 2130903480, 2130903481, 2130903482, 2130903483, 2130903484, 2130903485, 2130903486, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903498, 2130903499, 2130903502, 2130903598, 2130903599, 2130903600, 2130903601, 2130903607, 2130903608, 2130903609, 2130903610, 2130903959, 2130903960, 2130903961, 2130903962, 2130903963, 2130903973, 2130903974, 2130903975, 2130903982, 2130903983, 2130903984, 2130904041, 2130904049, 2130904094, 2130904095, 2130904096, 2130904097, 2130904098, 2130904099, 2130904100, 2130904126, 2130904127, 2130904128};
    public static final int[] ARRAY_h7 = new int[]{16842804, 2130903487, 2130903488};
    public static final int[] ARRAY_l7 = new int[]{16842927, 16843072, 2130903187, 2130903276, 2130903277, 2130903363, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368, 2130903784, 2130903786, 2130903839, 2130903849, 2130903927, 2130903928, 2130903980, 2130904121, 2130904123, 2130904124, 2130904259, 2130904263, 2130904264, 2130904265, 2130904266, 2130904267, 2130904268, 2130904270, 2130904271};
    public static final int[] ARRAY_m7 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903122};
    public static final int[] ARRAY_n7 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904299};
    public static final int[] ARRAY_o7 = new int[]{16842960, 2130903112, 2130903356, 2130903357, 2130903466, 2130903690, 2130903917, 2130903964, 2130904093, 2130904300, 2130904302};
    /**
     * ARRAY_p7 and ARRAY_q5 both contain 2130903360, at position 0 in ARRAY_p7 and at position 1
     * in ARRAY_q5.
     */
    public static final int[] ARRAY_p7 = new int[]{2130903360, 2130904012, 2130904013, 2130904014, 2130904015};
    public static final int[] ARRAY_q7 = new int[]{16842752, 16842970, 2130903950, 2130903953, 2130904234};
    public static final int[] ARRAY_r7 = new int[]{16842964, 2130903122, 2130903123};
    /**
     * ARRAY_s7's one value, 16842948, also opens ARRAY_x1, ARRAY_y1, ARRAY_A1 and ARRAY_h2.
     */
    public static final int[] ARRAY_s7 = new int[]{16842948};
    /**
     * ARRAY_t7, the last field, holds three values. 16842994 sits at position 1 here and in
     * ARRAY_w5, and at position 0 in ARRAY_g.
     */
    public static final int[] ARRAY_t7 = new int[]{16842960, 16842994, 16842995};
}
