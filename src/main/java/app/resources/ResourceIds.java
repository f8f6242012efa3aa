/*
 * Holds a flat table of integer values as public static fields. It has a long run of single ints,
 * then a run of int arrays. No code here reads or combines these values. The class initializer
 * sets every one of them, and the JVM runs it the first time any field of the class is read or
 * written. None of the fields is final, so any caller can overwrite a single int, replace a whole
 * array, or change an array element in place, and every later reader in the program sees that
 * change. The single ints range from 0 to 74, while the arrays hold eight- and ten-digit values.
 */
package app.resources;

/**
 * Abstract, with only static fields, so it is never instantiated and all access goes through the
 * class name, as in ResourceIds.attr_1. Being abstract does not stop subclassing, but a subclass
 * gets no copies: it reads and writes these same static fields.
 */
public abstract class ResourceIds {
    /**
     * Each single int is a plain non-final static field, so it is not a compile-time constant.
     * Because of that, javac does not inline its value into other classes, and each reader fetches
     * the current value at run time. For the same reason none of these fields can be a case label
     * in a switch, since a label needs a constant expression. Code that branches on them has to
     * use if/else chains or equality tests instead.
     */
    public static int attr_1 = 10;
    public static int attr_2 = 13;
    public static int attr_3 = 40;
    /**
     * attr_4 and attr_5 both hold 3, and many other fields below also share a value. An equality
     * test against 3 cannot tell which field the number came from, so code that must keep two such
     * fields apart has to read the fields themselves, not compare values.
     */
    public static int attr_4 = 3;
    public static int attr_5 = 3;
    public static int attr_6 = 17;
    public static int attr_7 = 21;
    public static int attr_8 = 11;
    public static int attr_9 = 14;
    public static int attr_10 = 41;
    public static int attr_11 = 4;
    public static int attr_12 = 4;
    /**
     * A field with no initializer, such as attr_13 here and attr_15 and attr_17 below, gets Java's
     * default of 0 when the class is initialized. All such fields therefore compare equal to each
     * other and to a literal 0 until something assigns them.
     */
    public static int attr_13;
    public static int attr_14 = 18;
    public static int attr_15;
    public static int attr_16 = 22;
    public static int attr_17;
    public static int attr_18 = 12;
    public static int attr_19 = 15;
    public static int attr_20 = 5;
    /**
     * attr_21, attr_23 and attr_25 all hold 1, two fields apart each time, and the value 1 keeps
     * recurring through the rest of the run. A lookup that searches this table by value therefore
     * matches many fields for 1.
     */
    public static int attr_21 = 1;
    public static int attr_22 = 19;
    public static int attr_23 = 1;
    public static int attr_24 = 23;
    public static int attr_25 = 1;
    public static int attr_26 = 13;
    public static int attr_27 = 16;
    public static int attr_28 = 7;
    public static int attr_29 = 20;
    public static int attr_30 = 2;
    public static int attr_31 = 24;
    public static int attr_32 = 2;
    public static int attr_33 = 14;
    public static int attr_34 = 17;
    public static int attr_35;
    public static int attr_36 = 8;
    public static int attr_37 = 21;
    public static int attr_38 = 3;
    public static int attr_39 = 25;
    public static int attr_40 = 15;
    public static int attr_41 = 18;
    public static int attr_42 = 1;
    public static int attr_43 = 9;
    public static int attr_44;
    public static int attr_45 = 22;
    public static int attr_46 = 4;
    public static int attr_47 = 26;
    public static int attr_48 = 16;
    public static int attr_49 = 19;
    public static int attr_50 = 2;
    public static int attr_51;
    public static int attr_52 = 10;
    public static int attr_53 = 1;
    public static int attr_54 = 23;
    public static int attr_55 = 5;
    /**
     * From attr_56, which holds 27, every few fields there is one holding a larger value than the
     * last such field: attr_63 holds 28, attr_71 holds 29, attr_78 holds 30, and the climb ends at
     * attr_428 with 74. The fields between these hold smaller values that repeat many times.
     */
    public static int attr_56 = 27;
    public static int attr_57 = 17;
    public static int attr_58 = 20;
    public static int attr_59 = 3;
    public static int attr_60 = 1;
    public static int attr_61 = 2;
    public static int attr_62 = 6;
    public static int attr_63 = 28;
    public static int attr_64 = 18;
    public static int attr_65 = 21;
    public static int attr_66 = 4;
    public static int attr_67 = 2;
    public static int attr_68;
    public static int attr_69 = 3;
    public static int attr_70 = 7;
    public static int attr_71 = 29;
    public static int attr_72 = 19;
    public static int attr_73 = 22;
    public static int attr_74 = 3;
    public static int attr_75 = 1;
    public static int attr_76 = 4;
    public static int attr_77 = 8;
    public static int attr_78 = 30;
    public static int attr_79 = 20;
    public static int attr_80 = 24;
    public static int attr_81;
    public static int attr_82 = 4;
    public static int attr_83 = 2;
    public static int attr_84;
    public static int attr_85 = 9;
    public static int attr_86 = 31;
    public static int attr_87 = 21;
    public static int attr_88 = 1;
    public static int attr_89 = 5;
    public static int attr_90 = 3;
    public static int attr_91;
    public static int attr_92 = 10;
    public static int attr_93 = 32;
    public static int attr_94 = 22;
    public static int attr_95;
    public static int attr_96 = 6;
    public static int attr_97 = 4;
    public static int attr_98 = 1;
    public static int attr_99 = 11;
    public static int attr_100 = 33;
    public static int attr_101 = 23;
    public static int attr_102;
    public static int attr_103 = 5;
    public static int attr_104 = 2;
    public static int attr_105 = 12;
    public static int attr_106 = 34;
    public static int attr_107 = 24;
    public static int attr_108;
    public static int attr_109 = 1;
    public static int attr_110;
    public static int attr_111 = 6;
    public static int attr_112;
    public static int attr_113 = 13;
    public static int attr_114 = 35;
    public static int attr_115 = 25;
    public static int attr_116 = 1;
    public static int attr_117 = 2;
    public static int attr_118 = 1;
    public static int attr_119 = 7;
    public static int attr_120 = 14;
    public static int attr_121 = 36;
    public static int attr_122 = 26;
    public static int attr_123 = 3;
    public static int attr_124 = 2;
    public static int attr_125 = 8;
    public static int attr_126;
    public static int attr_127 = 15;
    public static int attr_128 = 37;
    public static int attr_129 = 27;
    public static int attr_130 = 4;
    public static int attr_131 = 3;
    public static int attr_132 = 9;
    public static int attr_133 = 1;
    public static int attr_134 = 16;
    public static int attr_135 = 38;
    public static int attr_136 = 5;
    public static int attr_137 = 4;
    public static int attr_138 = 2;
    public static int attr_139;
    public static int attr_140 = 17;
    public static int attr_141 = 39;
    public static int attr_142 = 1;
    public static int attr_143 = 6;
    /**
     * attr_144 holds 5, the same as attr_20 near the top. Reordering or inserting fields does not
     * change any value, because each value comes only from its own initializer (or the default 0)
     * and never from a field's position.
     */
    public static int attr_144 = 5;
    public static int attr_145;
    public static int attr_146 = 3;
    public static int attr_147 = 1;
    public static int attr_148 = 18;
    public static int attr_149 = 40;
    public static int attr_150 = 2;
    public static int attr_151 = 7;
    public static int attr_152 = 6;
    public static int attr_153 = 1;
    public static int attr_154 = 4;
    public static int attr_155 = 2;
    public static int attr_156 = 19;
    public static int attr_157 = 41;
    public static int attr_158 = 3;
    public static int attr_159 = 8;
    public static int attr_160;
    public static int attr_161 = 7;
    public static int attr_162 = 2;
    public static int attr_163 = 3;
    public static int attr_164 = 20;
    public static int attr_165 = 42;
    public static int attr_166 = 4;
    public static int attr_167 = 9;
    public static int attr_168 = 1;
    public static int attr_169 = 8;
    public static int attr_170 = 3;
    public static int attr_171;
    public static int attr_172 = 4;
    public static int attr_173 = 21;
    public static int attr_174 = 43;
    public static int attr_175 = 5;
    public static int attr_176 = 10;
    public static int attr_177 = 9;
    public static int attr_178 = 4;
    public static int attr_179 = 1;
    public static int attr_180 = 5;
    public static int attr_181 = 22;
    public static int attr_182 = 44;
    public static int attr_183 = 6;
    public static int attr_184 = 11;
    public static int attr_185;
    public static int attr_186 = 10;
    public static int attr_187 = 5;
    public static int attr_188 = 2;
    public static int attr_189 = 6;
    public static int attr_190 = 23;
    public static int attr_191 = 45;
    public static int attr_192 = 7;
    public static int attr_193 = 12;
    public static int attr_194 = 1;
    public static int attr_195 = 11;
    public static int attr_196 = 6;
    public static int attr_197 = 3;
    public static int attr_198 = 7;
    public static int attr_199 = 24;
    public static int attr_200 = 46;
    public static int attr_201 = 8;
    public static int attr_202 = 13;
    public static int attr_203 = 2;
    public static int attr_204 = 12;
    public static int attr_205 = 7;
    public static int attr_206 = 4;
    public static int attr_207 = 8;
    public static int attr_208 = 25;
    public static int attr_209 = 47;
    public static int attr_210;
    public static int attr_211 = 9;
    public static int attr_212 = 14;
    public static int attr_213 = 3;
    public static int attr_214 = 13;
    public static int attr_215 = 11;
    public static int attr_216 = 5;
    public static int attr_217 = 9;
    public static int attr_218 = 26;
    public static int attr_219 = 48;
    public static int attr_220 = 1;
    public static int attr_221 = 10;
    public static int attr_222 = 15;
    public static int attr_223 = 4;
    public static int attr_224 = 14;
    public static int attr_225 = 12;
    public static int attr_226 = 6;
    public static int attr_227 = 49;
    public static int attr_228 = 2;
    public static int attr_229 = 11;
    public static int attr_230 = 16;
    public static int attr_231 = 5;
    public static int attr_232 = 15;
    public static int attr_233 = 7;
    public static int attr_234;
    public static int attr_235 = 50;
    public static int attr_236 = 3;
    public static int attr_237 = 12;
    public static int attr_238 = 17;
    public static int attr_239 = 6;
    public static int attr_240 = 16;
    public static int attr_241;
    public static int attr_242 = 8;
    public static int attr_243 = 2;
    public static int attr_244 = 51;
    public static int attr_245 = 4;
    public static int attr_246 = 13;
    public static int attr_247 = 18;
    public static int attr_248 = 7;
    public static int attr_249 = 17;
    public static int attr_250 = 1;
    public static int attr_251 = 9;
    public static int attr_252 = 3;
    public static int attr_253;
    public static int attr_254 = 52;
    public static int attr_255 = 5;
    public static int attr_256 = 14;
    public static int attr_257 = 19;
    public static int attr_258 = 8;
    public static int attr_259 = 18;
    public static int attr_260 = 2;
    public static int attr_261 = 10;
    public static int attr_262 = 4;
    public static int attr_263 = 1;
    public static int attr_264 = 53;
    public static int attr_265 = 6;
    public static int attr_266 = 15;
    public static int attr_267 = 20;
    public static int attr_268 = 9;
    public static int attr_269 = 19;
    public static int attr_270 = 3;
    public static int attr_271 = 11;
    public static int attr_272 = 5;
    public static int attr_273 = 2;
    public static int attr_274 = 54;
    public static int attr_275 = 7;
    public static int attr_276 = 21;
    public static int attr_277 = 17;
    public static int attr_278 = 21;
    public static int attr_279 = 4;
    public static int attr_280 = 6;
    public static int attr_281 = 3;
    public static int attr_282 = 55;
    public static int attr_283 = 8;
    public static int attr_284 = 22;
    public static int attr_285 = 18;
    public static int attr_286 = 22;
    public static int attr_287 = 6;
    /**
     * Because these fields are writable, a statement such as ResourceIds.attr_288 = 5 changes what
     * every later reader of attr_288 sees. The class initializer runs only once per class loader,
     * so nothing here ever resets a field to 0 after such a write.
     */
    public static int attr_288;
    public static int attr_289 = 4;
    public static int attr_290 = 56;
    public static int attr_291;
    public static int attr_292 = 23;
    public static int attr_293 = 19;
    public static int attr_294 = 23;
    public static int attr_295 = 7;
    public static int attr_296 = 1;
    public static int attr_297 = 5;
    public static int attr_298 = 57;
    public static int attr_299 = 2;
    public static int attr_300 = 24;
    public static int attr_301 = 22;
    public static int attr_302 = 8;
    public static int attr_303 = 2;
    public static int attr_304 = 6;
    public static int attr_305 = 58;
    public static int attr_306;
    public static int attr_307 = 25;
    public static int attr_308 = 23;
    public static int attr_309;
    public static int attr_310 = 9;
    public static int attr_311 = 3;
    public static int attr_312;
    public static int attr_313 = 7;
    public static int attr_314 = 59;
    public static int attr_315 = 1;
    public static int attr_316;
    public static int attr_317 = 26;
    public static int attr_318 = 1;
    public static int attr_319 = 10;
    public static int attr_320 = 4;
    public static int attr_321 = 1;
    public static int attr_322 = 8;
    public static int attr_323 = 60;
    public static int attr_324 = 2;
    public static int attr_325 = 1;
    public static int attr_326 = 27;
    public static int attr_327;
    public static int attr_328 = 2;
    public static int attr_329 = 5;
    public static int attr_330 = 2;
    public static int attr_331 = 9;
    public static int attr_332 = 61;
    public static int attr_333 = 2;
    public static int attr_334 = 28;
    public static int attr_335 = 3;
    public static int attr_336 = 6;
    public static int attr_337 = 3;
    public static int attr_338 = 10;
    public static int attr_339 = 62;
    public static int attr_340;
    public static int attr_341 = 3;
    public static int attr_342 = 29;
    public static int attr_343 = 4;
    public static int attr_344;
    public static int attr_345 = 7;
    public static int attr_346 = 4;
    public static int attr_347 = 11;
    /**
     * attr_348 holds 65. Like every value in this run, it is set once by its initializer and is
     * read back as 65 unless some other code writes the field.
     */
    public static int attr_348 = 65;
    public static int attr_349 = 1;
    public static int attr_350 = 4;
    public static int attr_351 = 30;
    public static int attr_352 = 5;
    public static int attr_353 = 1;
    public static int attr_354 = 8;
    public static int attr_355 = 5;
    public static int attr_356 = 12;
    public static int attr_357 = 66;
    public static int attr_358 = 2;
    public static int attr_359 = 5;
    public static int attr_360 = 31;
    public static int attr_361;
    public static int attr_362 = 2;
    public static int attr_363 = 9;
    public static int attr_364 = 6;
    public static int attr_365 = 13;
    public static int attr_366 = 67;
    public static int attr_367 = 3;
    public static int attr_368 = 6;
    public static int attr_369 = 32;
    public static int attr_370 = 1;
    public static int attr_371;
    public static int attr_372 = 3;
    public static int attr_373 = 10;
    public static int attr_374 = 7;
    public static int attr_375 = 14;
    public static int attr_376 = 68;
    public static int attr_377 = 4;
    public static int attr_378 = 7;
    public static int attr_379 = 33;
    public static int attr_380 = 2;
    public static int attr_381 = 2;
    public static int attr_382 = 11;
    public static int attr_383 = 8;
    public static int attr_384 = 15;
    public static int attr_385 = 69;
    public static int attr_386 = 5;
    public static int attr_387 = 8;
    public static int attr_388 = 34;
    public static int attr_389 = 4;
    public static int attr_390;
    public static int attr_391 = 12;
    public static int attr_392 = 9;
    public static int attr_393 = 16;
    public static int attr_394 = 70;
    public static int attr_395 = 6;
    public static int attr_396 = 9;
    public static int attr_397 = 35;
    public static int attr_398 = 7;
    public static int attr_399 = 1;
    public static int attr_400 = 13;
    public static int attr_401 = 17;
    public static int attr_402 = 71;
    public static int attr_403 = 7;
    public static int attr_404 = 10;
    public static int attr_405 = 36;
    public static int attr_406;
    public static int attr_407 = 14;
    public static int attr_408;
    public static int attr_409 = 18;
    public static int attr_410 = 72;
    public static int attr_411 = 8;
    public static int attr_412 = 11;
    public static int attr_413 = 37;
    public static int attr_414 = 1;
    public static int attr_415 = 1;
    public static int attr_416;
    public static int attr_417 = 15;
    public static int attr_418 = 19;
    public static int attr_419 = 73;
    public static int attr_420 = 9;
    public static int attr_421 = 12;
    public static int attr_422 = 39;
    public static int attr_423 = 2;
    public static int attr_424 = 2;
    public static int attr_425 = 1;
    public static int attr_426 = 16;
    public static int attr_427 = 20;
    /**
     * attr_428 holds 74, the largest single value in the run. It is exactly the last valid index
     * of styleable_69, which has 75 elements. Every other array is shorter, so using 74 as an
     * index into any of them throws ArrayIndexOutOfBoundsException.
     */
    public static int attr_428 = 74;

    /**
     * Each array is built once in the class initializer and shared by reference, so every reader
     * of styleable_1 holds the same object and writing an element changes it for all of them.
     * Assigning a new array to the field changes later reads of the field but leaves references
     * already taken on the old array. In every array the values rise strictly from first to last,
     * so no array holds a duplicate and java.util.Arrays.binarySearch works on each one as it
     * stands. Where an array mixes eight-digit and ten-digit values, all the eight-digit ones come
     * first.
     */
    public static int[] styleable_1 = new int[]{16842964, 16843919, 16844096, 2130969087, 2130969119, 2130969561, 2130969562, 2130969563, 2130970169};
    public static int[] styleable_2 = new int[]{2130970160, 2130970161, 2130970165, 2130970166};
    /**
     * styleable_3 holds three consecutive values, 2130969556 to 2130969558. Like every array here
     * it is non-empty, so index 0 is always valid.
     */
    public static int[] styleable_3 = new int[]{2130969556, 2130969557, 2130969558};
    public static int[] styleable_4 = new int[]{2130968652, 2130968670, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130969277, 2130969278, 2130969470, 2130969803, 2130969809, 2130969901, 2130969904, 2130970449, 2130970450};
    public static int[] styleable_5 = new int[]{16843065, 2130969259, 2130969369, 2130969372, 2130969377, 2130969820, 2130970092, 2130970094, 2130970398, 2130970401, 2130970418, 2130970463, 2130970469, 2130970471, 2130970472, 2130970473};
    public static int[] styleable_6 = new int[]{2130968624, 2130968680, 2130969087, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969263, 2130969815, 2130969886, 2130969920, 2130969922, 2130969923, 2130970004};
    public static int[] styleable_7 = new int[]{16843072, 2130968945, 2130969431, 2130970065, 2130970076};
    /**
     * styleable_8 and styleable_60 begin with the same five values, 16843039, 16843040, 16843840,
     * 2130968680 and 2130968708, and differ after that. Arrays.equals on the two returns false,
     * and == is false even for equal contents because each initializer creates its own array
     * object.
     */
    public static int[] styleable_8 = new int[]{16843039, 16843040, 16843840, 2130968680, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968715, 2130968716, 2130968717, 2130968718, 2130969235, 2130969734, 2130969735, 2130969736, 2130969920, 2130969922, 2130969923, 2130969927, 2130970065, 2130970076, 2130970088};
    public static int[] styleable_9 = new int[]{2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800};
    public static int[] styleable_10 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968810, 2130968811, 2130968815, 2130968816, 2130968819, 2130968820, 2130968821, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968834, 2130968835, 2130968836, 2130968838, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130969104, 2130969260, 2130969344, 2130969349, 2130970015, 2130970065, 2130970076, 2130970100, 2130970314, 2130970329};
    public static int[] styleable_11 = new int[]{2130968809, 2130968830, 2130968831, 2130968832, 2130970062, 2130970124, 2130970125};
    public static int[] styleable_12 = new int[]{2130969368, 2130969371, 2130969373, 2130969375, 2130969376};
    public static int[] styleable_13 = new int[]{2130968850, 2130968853};
    public static int[] styleable_14 = new int[]{2130968851, 2130969775, 2130970063};
    public static int[] styleable_15 = new int[]{2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968986, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969152, 2130969226, 2130969808, 2130970041, 2130970043, 2130970170, 2130970192, 2130970194, 2130970365, 2130970367, 2130970368, 2130970375, 2130970376, 2130970379, 2130970383};
    public static int[] styleable_16 = new int[]{2130969486, 2130969487};
    public static int[] styleable_17 = new int[]{2130968680, 2130969920, 2130969927};
    public static int[] styleable_18 = new int[]{2130968865, 2130969087, 2130969142, 2130969143, 2130969260, 2130970100, 2130970113};
    public static int[] styleable_19 = new int[]{2130968706, 2130968707};
    public static int[] styleable_20 = new int[]{16842766, 2130968680, 2130968681, 2130968724, 2130969087, 2130969104, 2130969160, 2130969161, 2130969260, 2130969279, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969806, 2130969976, 2130970015, 2130970065, 2130970076, 2130970100, 2130970442};
    /**
     * styleable_21 has a single element, 2130968706, which is also the first element of
     * styleable_19. Only index 0 is valid here, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] styleable_21 = new int[]{2130968706};
    public static int[] styleable_22 = new int[]{2130968680, 2130969732, 2130969734, 2130969735, 2130969736};
    public static int[] styleable_23 = new int[]{2130969274, 2130969566};
    public static int[] styleable_24 = new int[]{16843017, 16843264, 2130969228};
    /**
     * The first four values of styleable_25, 2130969732 and 2130969734 to 2130969736, are the last
     * four values of styleable_22. Because the arrays are separate objects, changing an element in
     * one does not change the other.
     */
    public static int[] styleable_25 = new int[]{2130969732, 2130969734, 2130969735, 2130969736, 2130969920, 2130969922, 2130969923, 2130969925, 2130969927};
    public static int[] styleable_26 = new int[]{2130969367, 2130969374, 2130970414, 2130970416, 2130970417};
    public static int[] styleable_27 = new int[]{2130968953, 2130968954, 2130968969, 2130969372, 2130969376};
    public static int[] styleable_28 = new int[]{2130968673, 2130968674, 2130968675, 2130968676, 2130968680};
    public static int[] styleable_29 = new int[]{2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749};
    public static int[] styleable_30 = new int[]{16843296, 16843916, 2130969079, 2130970119, 2130970120, 2130970121, 2130970122};
    /**
     * styleable_31 contains the run 16843191 to 16843194, which styleable_35 also starts with, and
     * it ends with 2130970381 after the 2130970065 and 2130970076 pair. Its 24 elements mix both
     * bands, with the seven eight-digit values first.
     */
    public static int[] styleable_31 = new int[]{16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968680, 2130968681, 2130968997, 2130969087, 2130969343, 2130969345, 2130969347, 2130969348, 2130969350, 2130969351, 2130969912, 2130970015, 2130970065, 2130970076, 2130970183, 2130970184, 2130970381};
    public static int[] styleable_32 = new int[]{16842766, 16843027, 2130968761, 2130969379, 2130970065, 2130970076};
    public static int[] styleable_33 = new int[]{16842766, 16843027, 2130968808, 2130969379, 2130970062, 2130970065, 2130970076, 2130970125};
    /**
     * styleable_34 ends with 2130970488, the largest value in any of these arrays. That is only
     * 16513159 below Integer.MAX_VALUE, which is 2147483647. Adding 16513160 or more to it in int
     * arithmetic wraps around to a negative number, so any sum that can pass that gap has to be
     * computed in long.
     */
    public static int[] styleable_34 = new int[]{16843277, 2130968680, 2130969030, 2130969031, 2130969032, 2130969033, 2130969892, 2130969991, 2130970486, 2130970487, 2130970488};
    public static int[] styleable_35 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969428, 2130969442, 2130969443, 2130969450, 2130969451, 2130969456};
    public static int[] styleable_36 = new int[]{16843237, 2130968781, 2130968810, 2130968812, 2130968813, 2130968814, 2130968815, 2130970015, 2130970065, 2130970076, 2130970162, 2130970183, 2130970184};
    public static int[] styleable_37 = new int[]{16843015, 2130968753, 2130968755, 2130968757, 2130968758, 2130968765, 2130968801, 2130968817, 2130969107, 2130969114, 2130970444};
    public static int[] styleable_38 = new int[]{2130970163, 2130970164};
    public static int[] styleable_39 = new int[]{2130969050, 2130969055, 2130969056, 2130969058, 2130969472};
    public static int[] styleable_40 = new int[]{2130968765, 2130970444};
    /**
     * styleable_41 is just the pair 2130970065 and 2130970076, which also appear together in
     * styleable_8, styleable_10, styleable_20, styleable_31 and several later arrays. As a worked
     * example, Arrays.binarySearch(styleable_41, 2130970076) returns 1. Searching for 2130970070
     * returns -2, because its insertion point is 1 and an absent value gives minus the insertion
     * point, minus one.
     */
    public static int[] styleable_41 = new int[]{2130970065, 2130970076};
    public static int[] styleable_42 = new int[]{2130969027, 2130970171};
    public static int[] styleable_43 = new int[]{2130970339, 2130970340, 2130970341, 2130970342, 2130970403, 2130970404, 2130970405};
    public static int[] styleable_44 = new int[]{16843958, 16844144, 16844159, 2130969224, 2130969565};
    /**
     * styleable_45 ends with the same two values, 16844159 and 2130969565, that styleable_44 ends
     * with. Its first value, 16842804, sits below both, which keeps the ascending order.
     */
    public static int[] styleable_45 = new int[]{16842804, 16844159, 2130969565};
    public static int[] styleable_46 = new int[]{2130968680, 2130968852, 2130969461};
    public static int[] styleable_47 = new int[]{2130969586, 2130969588, 2130969886, 2130970193, 2130970366};
    public static int[] styleable_48 = new int[]{16843093, 16843097, 16843173, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969127, 2130969141, 2130969733, 2130970065};
    public static int[] styleable_49 = new int[]{2130968615, 2130968680, 2130969087, 2130969275, 2130969276, 2130969346, 2130969426, 2130969427, 2130969429, 2130969432, 2130969434, 2130969435, 2130969439, 2130969440, 2130969441, 2130969453, 2130969454, 2130969455, 2130969456, 2130969465, 2130969466, 2130969469, 2130969812, 2130969814};
    public static int[] styleable_50 = new int[]{2130968864, 2130968978, 2130969119, 2130969126, 2130969128, 2130969129, 2130969252, 2130969253, 2130969437, 2130969449, 2130969816, 2130969920, 2130969925, 2130969927, 2130970044, 2130970065, 2130970076, 2130970190};
    public static int[] styleable_51 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968727, 2130969055, 2130969056, 2130969077, 2130969087, 2130969101, 2130969252, 2130969427, 2130969430, 2130969433, 2130969434, 2130969435, 2130969436, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969452, 2130969454, 2130969456, 2130969457, 2130969814, 2130970065, 2130970076, 2130970157, 2130970186, 2130970187, 2130970188, 2130970189, 2130970392};
    /**
     * styleable_52 holds only 2130969775, the middle element of styleable_14. A binary search of
     * styleable_52 for any other value returns either -1 or -2, depending on which side of that
     * single element the value falls.
     */
    public static int[] styleable_52 = new int[]{2130969775};
    public static int[] styleable_53 = new int[]{2130969821, 2130970448};
    public static int[] styleable_54 = new int[]{2130969380};
    public static int[] styleable_55 = new int[]{2130968714};
    public static int[] styleable_56 = new int[]{16842804, 16843039, 16843087, 16843088, 2130968680, 2130969035, 2130969038, 2130969087, 2130969227, 2130969261, 2130969561, 2130969562, 2130969886, 2130970183, 2130970184, 2130970310, 2130970364};
    public static int[] styleable_57 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968638, 2130968639, 2130968655, 2130968668, 2130968680, 2130968854, 2130968943, 2130969037, 2130969236, 2130969252, 2130969261, 2130969352, 2130969478, 2130969987, 2130969988, 2130970050, 2130970051, 2130970052, 2130970191, 2130970203, 2130970443, 2130970460};
    public static int[] styleable_58 = new int[]{2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002};
    public static int[] styleable_59 = new int[]{2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130970065, 2130970076, 2130970183, 2130970184};
    public static int[] styleable_60 = new int[]{16843039, 16843040, 16843840, 2130968680, 2130968708, 2130968991, 2130970065, 2130970076};
    public static int[] styleable_61 = new int[]{16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968802, 2130969250, 2130969251, 2130969464, 2130969467, 2130969822, 2130970336, 2130970337, 2130970338, 2130970343, 2130970344, 2130970345, 2130970349, 2130970350, 2130970351, 2130970352, 2130970353, 2130970357, 2130970358, 2130970359, 2130970360, 2130970398, 2130970399, 2130970400, 2130970402, 2130970406, 2130970407, 2130970408, 2130970409, 2130970410, 2130970411, 2130970412, 2130970413, 2130970415, 2130970417};
    public static int[] styleable_62 = new int[]{2130970128, 2130970129, 2130970130};
    public static int[] styleable_63 = new int[]{16843039, 2130968613, 2130968641, 2130968677, 2130968680, 2130968681, 2130969087, 2130969801, 2130970065, 2130970076};
    public static int[] styleable_64 = new int[]{2130970474};
    public static int[] styleable_65 = new int[]{2130970444};
    /**
     * styleable_66 starts with 16842754, the smallest value in any of these arrays. All three of
     * its values are eight-digit ones, so it has no ten-digit part at all.
     */
    public static int[] styleable_66 = new int[]{16842754, 16842994, 16843087};
    /**
     * styleable_67 has 27 values running from 2130970218 to 2130970246 in steps of one, except
     * that 2130970240 and 2130970243 are absent. A binary search for either missing value returns
     * a negative result, while every value present gives its index.
     */
    public static int[] styleable_67 = new int[]{2130970218, 2130970219, 2130970220, 2130970221, 2130970222, 2130970223, 2130970224, 2130970225, 2130970226, 2130970227, 2130970228, 2130970229, 2130970230, 2130970231, 2130970232, 2130970233, 2130970234, 2130970235, 2130970236, 2130970237, 2130970238, 2130970239, 2130970241, 2130970242, 2130970244, 2130970245, 2130970246};
    public static int[] styleable_68 = new int[]{2130970319};
    /**
     * styleable_69 is the longest array at 75 elements, so its indices run from 0 to 74. It opens
     * with seven eight-digit values, followed by short runs of consecutive ten-digit values.
     */
    public static int[] styleable_69 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969013, 2130969014, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969115, 2130969116, 2130969125, 2130969255, 2130969256, 2130969257, 2130969258, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969931, 2130969932, 2130969933, 2130969934, 2130969935, 2130969952, 2130969953, 2130969954, 2130969971, 2130969972, 2130969973, 2130970065, 2130970076, 2130970150, 2130970151, 2130970152, 2130970153, 2130970154, 2130970155, 2130970156, 2130970200, 2130970201, 2130970202};
    public static int[] styleable_70 = new int[]{16842804, 2130969102, 2130969103};
    /**
     * styleable_71, the last array, has nine elements: seven eight-digit values, then 2130968680
     * and 2130970099. Like the rest, it is initialized once and then shared by every reader of the
     * field.
     */
    public static int[] styleable_71 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968680, 2130970099};
}
