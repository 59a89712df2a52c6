package com.apptimize;

public class os extends nc {}
