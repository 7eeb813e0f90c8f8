package entity;

public class AboutInfo {
}
