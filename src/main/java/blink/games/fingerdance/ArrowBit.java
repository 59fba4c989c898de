package blink.games.fingerdance;

/**
 * One constant per bitmap the panel draws: rising and idle reference arrows, reference arrows on
 * the beat (B) and on a hit (F), pads idle (P) and pressed (PF), and the words.
 */
public enum ArrowBit {
    lArrow(R.drawable.larrow), dArrow(R.drawable.darrow), uArrow(R.drawable.uarrow), rArrow(R.drawable.rarrow),
    lArrowB(R.drawable.larrowb), dArrowB(R.drawable.darrowb), uArrowB(R.drawable.uarrowb), rArrowB(R.drawable.rarrowb),
    lArrowF(R.drawable.larrowf), dArrowF(R.drawable.darrowf), uArrowF(R.drawable.uarrowf), rArrowF(R.drawable.rarrowf),
    lArrowP(R.drawable.larrowp), dArrowP(R.drawable.darrowp), uArrowP(R.drawable.uarrowp), rArrowP(R.drawable.rarrowp),
    lArrowPF(R.drawable.larrowpf), dArrowPF(R.drawable.darrowpf), uArrowPF(R.drawable.uarrowpf), rArrowPF(R.drawable.rarrowpf),
    perfect(R.drawable.word_perfect), great(R.drawable.word_great), bonus(R.drawable.word_bonus),
    combo(R.drawable.word_combo), blank(R.drawable.word_blank);

    public final int resId;

    private ArrowBit(int resId) {
        this.resId = resId;
    }
}
