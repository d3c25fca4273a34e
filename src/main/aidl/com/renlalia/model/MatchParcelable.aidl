package com.renlalia.model;

parcelable MatchParcelable;
