/*
 * Mutable set of seventeen public boolean flags, all starting false, with chainable methods that
 * each return the same instance. Sixteen methods only switch their flag on, and none of them
 * switches a flag back off. Code can still clear any flag by writing the public field.
 * flagSeventeen is the only flag with a setter that takes a value, so it can be set to true or
 * false through a method.
 */
package app.eldanex.gui;

public class FlagBuilder {

    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;
    public boolean flagFour;
    public boolean flagFive;
    public boolean flagSix;
    public boolean flagSeven;
    public boolean flagEight;
    public boolean flagNine;
    public boolean flagTen;
    public boolean flagEleven;
    public boolean flagTwelve;
    public boolean flagThirteen;
    public boolean flagFourteen;
    public boolean flagFifteen;
    public boolean flagSixteen;
    public boolean flagSeventeen;

    /**
     * Each enable method sets its flag and returns this, e.g. new
     * FlagBuilder().enableFlagOne().enableFlagThree() leaves flagOne and flagThree true and the
     * other fifteen false.
     */
    public FlagBuilder enableFlagOne() {
        flagOne = true;
        return this;
    }

    public FlagBuilder enableFlagTwo() {
        flagTwo = true;
        return this;
    }

    public FlagBuilder enableFlagThree() {
        flagThree = true;
        return this;
    }

    public FlagBuilder enableFlagFour() {
        flagFour = true;
        return this;
    }

    public FlagBuilder enableFlagFive() {
        flagFive = true;
        return this;
    }

    public FlagBuilder enableFlagSix() {
        flagSix = true;
        return this;
    }

    public FlagBuilder enableFlagSeven() {
        flagSeven = true;
        return this;
    }

    public FlagBuilder enableFlagEight() {
        flagEight = true;
        return this;
    }

    public FlagBuilder enableFlagNine() {
        flagNine = true;
        return this;
    }

    public FlagBuilder enableFlagTen() {
        flagTen = true;
        return this;
    }

    public FlagBuilder enableFlagEleven() {
        flagEleven = true;
        return this;
    }

    public FlagBuilder enableFlagTwelve() {
        flagTwelve = true;
        return this;
    }

    public FlagBuilder enableFlagThirteen() {
        flagThirteen = true;
        return this;
    }

    public FlagBuilder enableFlagFourteen() {
        flagFourteen = true;
        return this;
    }

    public FlagBuilder enableFlagFifteen() {
        flagFifteen = true;
        return this;
    }

    public FlagBuilder enableFlagSixteen() {
        flagSixteen = true;
        return this;
    }

    /**
     * Unlike the enable methods, this assigns the value it is given, so passing false clears a
     * flag that was set earlier.
     */
    public FlagBuilder setFlagSeventeen(boolean flagSeventeen) {
        this.flagSeventeen = flagSeventeen;
        return this;
    }
}
